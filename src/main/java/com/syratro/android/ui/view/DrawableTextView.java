/*
 * Sets a left compound icon scaled to a square the size of the text, with 2dp between the icon and
 * the text.
 */
package com.syratro.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView with an icon left of its text, sized to the text. */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableImage(Drawable drawable) {
        if (drawable != null) {
            // getTextSize is in pixels, so 16sp text at density 2 gives a 32×32 icon; a null
            // drawable skips the sizing and clears the left icon.
            int size = (int) getTextSize();
            drawable.setBounds(0, 0, size, size);
        }
        setCompoundDrawablePadding((int) (2 * getResources().getDisplayMetrics().density));
        setCompoundDrawables(drawable, null, null, null);
    }
}
