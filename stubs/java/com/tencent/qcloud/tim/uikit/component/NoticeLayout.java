// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.component): the chat's notice with
// the peer's WeChat and QQ and a copy button for each; hidden until alwaysShow(true).
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoticeLayout extends LinearLayout {
    private final LinearLayout wechatContainer;
    private final TextView wechatView;
    private final TextView wechatCopyView;
    private final LinearLayout qqContainer;
    private final TextView qqView;
    private final TextView qqCopyView;

    public NoticeLayout(Context context) {
        this(context, null);
    }

    public NoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        wechatView = new TextView(context);
        wechatCopyView = new TextView(context);
        wechatContainer = row(context, "微信: ", wechatView, wechatCopyView);
        qqView = new TextView(context);
        qqCopyView = new TextView(context);
        qqContainer = row(context, "QQ: ", qqView, qqCopyView);
    }

    private LinearLayout row(Context context, String label, TextView value, TextView copy) {
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        name.setText(label);
        row.addView(name);
        row.addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(copy);
        addView(row);
        return row;
    }

    public void alwaysShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public LinearLayout getWechatContainer() {
        return wechatContainer;
    }

    public TextView getWechatView() {
        return wechatView;
    }

    public TextView getWechatCopyView() {
        return wechatCopyView;
    }

    public LinearLayout getQQContainer() {
        return qqContainer;
    }

    public TextView getQQView() {
        return qqView;
    }

    public TextView getQQCopyView() {
        return qqCopyView;
    }
}
