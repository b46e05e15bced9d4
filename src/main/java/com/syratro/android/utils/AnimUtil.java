package com.syratro.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The card flip of the welfare draw: the front view turns away about the Y axis, the back view turns
 * in, and a chosen card then reports its user.
 */
public class AnimUtil {

    public interface OnStartVideoListerner {
        void onStart(int userId);
    }

    private static OnStartVideoListerner listener;

    public static void setOnStartVideoListerner(OnStartVideoListerner startVideoListener) {
        listener = startVideoListener;
    }

    /**
     * Flips from front to back in time ms; hidden is kept out of sight. A userId of -1 marks the
     * draw's shuffle, which reports nothing; any other id is reported to the listener at the end.
     */
    public static void FlipAnimatorXViewShow(final View front, final View back, final View hidden, long time, final int userId) {
        hidden.setVisibility(View.GONE);
        ObjectAnimator out = ObjectAnimator.ofFloat(front, "rotationY", 0f, 90f).setDuration(time / 2);
        ObjectAnimator in = ObjectAnimator.ofFloat(back, "rotationY", -90f, 0f).setDuration(time / 2);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                front.setVisibility(View.GONE);
                front.setRotationY(0f);
                back.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(out, in);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (userId != -1 && listener != null) {
                    listener.onStart(userId);
                }
            }
        });
        set.start();
    }
}
