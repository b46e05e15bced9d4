package com.syratro.android.utils.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lxj.xpopup.core.BasePopupView;
import com.syratro.android.R;
import com.syratro.android.utils.EXTKt;

import kotlin.Unit;

/**
 * Shows (message 1) and dismisses (message 2) the loading popup of a request on the main thread; a
 * cancellable popup closed by the user cancels the request.
 */
public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private final Context context;
    private final ProgressCancelListener cancelListener;
    private final boolean cancelable;
    private BasePopupView popup;

    public ProgressDialogHandler(Context context, ProgressCancelListener cancelListener, boolean cancelable) {
        super(Looper.getMainLooper());
        this.context = context;
        this.cancelListener = cancelListener;
        this.cancelable = cancelable;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SHOW_PROGRESS_DIALOG && popup == null) {
            // The popup calls back on every dismissal; only one the user made (the popup is still
            // ours then) cancels the request.
            popup = EXTKt.showLoadingPopup(context, cancelable, context.getString(R.string.string_loading_heartbeat), () -> {
                if (popup != null) {
                    popup = null;
                    cancelListener.onCancelProgress();
                }
                return Unit.INSTANCE;
            });
        } else if (msg.what == DISMISS_PROGRESS_DIALOG && popup != null) {
            BasePopupView shown = popup;
            popup = null;
            shown.dismiss();
        }
    }
}
