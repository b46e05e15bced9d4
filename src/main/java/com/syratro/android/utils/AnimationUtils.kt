/*
 * Holds three one-shot view animation helpers. Each one builds its animators, starts them at once,
 * and returns nothing to the caller.
 */
package com.syratro.android.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.View
import android.widget.TextView

object AnimationUtils {
    /**
     * Bounces the view's scale from 1 to 1.28, then 0.97, then 1.13 and back to 1. The four steps
     * take 200, 120, 80 and 80 ms, 480 ms in all.
     */
    fun startMainBottomAnimation(view: View) {
        val animX1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.28f)
        val animY1 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.28f)
        val animX2 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.28f, 0.97f)
        val animY2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.28f, 0.97f)
        val animX3 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.97f, 1.13f)
        val animY3 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.97f, 1.13f)
        val animX4 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.13f, 1f)
        val animY4 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.13f, 1f)
        val IconAnimator1 =
            ObjectAnimator.ofPropertyValuesHolder(view, animX1, animY1).setDuration(200)
        val IconAnimator2 =
            ObjectAnimator.ofPropertyValuesHolder(view, animX2, animY2).setDuration(120)
        val IconAnimator3 =
            ObjectAnimator.ofPropertyValuesHolder(view, animX3, animY3).setDuration(80)
        val IconAnimator4 =
            ObjectAnimator.ofPropertyValuesHolder(view, animX4, animY4).setDuration(80)
        val AnimatorIcon = AnimatorSet()
        // Each play/before pair links one step to the next, which chains all four steps in order
        // inside a single set.
        AnimatorIcon.play(IconAnimator1)
            .before(IconAnimator2)
        AnimatorIcon.play(IconAnimator2)
            .before(IconAnimator3)
        AnimatorIcon.play(IconAnimator3)
            .before(IconAnimator4)
        AnimatorIcon.start()
    }


    fun translateAnimation(view: View, floatX: FloatArray, floatY: FloatArray) {
        // The arrays are keyframes spread into the animator. A single value animates from the
        // view's current translation to that value.
        val objectAnimatorX = ObjectAnimator.ofFloat(view, "translationX", *floatX)
        val objectAnimatorY = ObjectAnimator.ofFloat(view, "translationY", *floatY)
        val animatorSet = AnimatorSet()
        // The set's duration overrides both child durations, so X and Y each run for 800 ms side
        // by side.
        animatorSet.duration = 800
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY)
        animatorSet.start()
    }

    /**
     * 文本加载动画
     */
    fun loadingAnimation(textView: TextView, content: String) {
        val string = arrayOf("", ".", "..", "...", "....")
        // Yields values 0 through 5 in each one-second cycle and repeats without end. The modulo
        // below maps 5 back to 0, so the suffix cycles from no dots up to four dots.
        val loadingValueAnimator = ValueAnimator.ofInt(0, 5)
        loadingValueAnimator.repeatCount = ValueAnimator.INFINITE
        loadingValueAnimator.duration = 1000
        loadingValueAnimator.repeatMode = ValueAnimator.RESTART
        loadingValueAnimator.addUpdateListener { animation ->
            val index = animation.animatedValue as Int
            // An empty content string falls back to a default loading label, and the dot suffix is
            // added after it.
            textView.text =
                (if (!TextUtils.isEmpty(content)) content else "心跳加速中") + string[index % string.size]
        }
        loadingValueAnimator.start()
    }


}
