// Stand-in for SmartSwipe (com.billy.android.swipe): wraps an activity's content for edge swipes.
package com.billy.android.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SmartSwipe {
    /** Puts a SmartSwipeWrapper between the activity's decor view and its content (once). */
    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content instanceof SmartSwipeWrapper) return (SmartSwipeWrapper) content;
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        if (content != null) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            decor.removeView(content);
            if (lp != null) wrapper.addView(content, lp);
            else wrapper.addView(content);
        }
        decor.addView(wrapper, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
