// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.component): the chat title bar
// (back, title, the peer's level icon, a right text and a right icon).
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final ImageView userLevel;
    private final TextView rightTitle;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        setMinimumHeight(size);
        leftTitle = new TextView(context);
        leftTitle.setText("<");
        leftTitle.setPadding(size / 3, 0, size / 3, 0);
        addView(leftTitle);
        middleTitle = new TextView(context);
        middleTitle.setGravity(Gravity.CENTER);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        userLevel = new ImageView(context);
        addView(userLevel, new LayoutParams(size / 2, size / 2));
        rightTitle = new TextView(context);
        addView(rightTitle);
        rightIcon = new ImageView(context);
        addView(rightIcon, new LayoutParams(size, size));
        setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
    }

    @Override
    public void setTitle(String title, POSITION position) {
        if (position == POSITION.LEFT) leftTitle.setText(title);
        else if (position == POSITION.RIGHT) rightTitle.setText(title);
        else middleTitle.setText(title);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        leftTitle.setOnClickListener(listener);
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public ImageView getUserLevel() {
        return userLevel;
    }
}
