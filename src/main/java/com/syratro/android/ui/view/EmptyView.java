/*
 * Builds a centred, padded vertical layout in code with three children in order: image, main text
 * and sub text. The image and sub text start GONE, and each of their setters also makes its view
 * visible, so showing either takes one call. Nothing in the class hides them again. The main text
 * starts with the txt_empty string and always stays visible.
 */
package com.syratro.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syratro.android.R;

/** The view a list shows while it is empty: an optional image, a text and an optional sub text. */
public class EmptyView extends LinearLayout {
    private final ImageView mImg;
    private final TextView mText;
    private final TextView mSubText;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Padding is 32dp on every side, converted by screen density; at density 2 that is 64px.
        int pad = (int) (32 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Full width lets the centred children sit in the middle of the list's width instead of
        // hugging the left edge.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mImg = new ImageView(context);
        mImg.setVisibility(GONE);
        addView(mImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        mText.setTextColor(Color.parseColor("#999999"));
        mText.setText(R.string.txt_empty);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSubText = new TextView(context);
        mSubText.setTextColor(Color.parseColor("#BBBBBB"));
        mSubText.setVisibility(GONE);
        addView(mSubText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyImg(int resId) {
        mImg.setImageResource(resId);
        mImg.setVisibility(View.VISIBLE);
    }

    public void setEmptyText(String text) {
        mText.setText(text);
    }

    public void setEmptySubText(String text) {
        mSubText.setText(text);
        mSubText.setVisibility(View.VISIBLE);
    }
}
