/*
 * Builds a title bar in code as a FrameLayout holding three TextViews: back at the start edge, the
 * title centred, and a forward view at the end edge. The getters hand these views to callers, who
 * set the forward view's text, visibility and clicks. The forward view starts hidden with "Clear"
 * as its text. Both the title and the back action work only when the context is an Activity.
 */
package com.syratro.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syratro.android.R;

/** A title bar: a back view (finishes the activity), a centred title and a forward view shown on demand. */
public class TitleBarView extends FrameLayout {
    private final TextView backTextView;
    private final TextView titleTextView;
    private final TextView forwardTextView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        backTextView = new TextView(context);
        // Fixed ids let callers find these children with findViewById.
        backTextView.setId(R.id.back_text_view);
        backTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_black_back, 0, 0, 0);
        backTextView.setGravity(Gravity.CENTER_VERTICAL);
        backTextView.setPadding(pad, 0, pad, 0);
        // Back goes through onBackPressed rather than finish, so the activity's own back handling
        // still runs; with a non-Activity context the click does nothing.
        backTextView.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        addView(backTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.parseColor("#333333"));
        titleTextView.setTextSize(17);
        // The activity title is copied once at construction; later title changes show only if set
        // through getTitleTextView.
        if (getContext() instanceof Activity) {
            titleTextView.setText(((Activity) getContext()).getTitle());
        }
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        forwardTextView = new TextView(context);
        forwardTextView.setId(R.id.title_bar_view_textView);
        forwardTextView.setText("Clear");
        forwardTextView.setGravity(Gravity.CENTER_VERTICAL);
        forwardTextView.setPadding(pad, 0, pad, 0);
        forwardTextView.setVisibility(GONE);
        addView(forwardTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public TextView getBackTextView() {
        return backTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getForwardTextView() {
        return forwardTextView;
    }
}
