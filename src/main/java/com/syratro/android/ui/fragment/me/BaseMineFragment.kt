/*
 * Abstract base for the "mine" profile fragments: it routes taps on many header, card and menu
 * views to the fragment's own onClick, which a subclass must supply, since the class implements
 * View.OnClickListener. initViewListener also pads the title bar by the status bar height.
 * initGirlView reveals the girl card and then stretches the arc background image to reach the
 * card's vertical middle. initBoyView is an empty hook. Every method calls requireView(), so each
 * must run only after the fragment's view exists and contains all the referenced ids.
 */
package com.syratro.android.ui.fragment.me

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.BarUtils
import com.google.android.material.card.MaterialCardView
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.model.user.UserDao

abstract class BaseMineFragment : BaseFragment(), View.OnClickListener {

    private var seenNum: Int = 0

    /**
     * Pads the title row down by the status bar height so its content sits below the bar. It then
     * registers this fragment for clicks on each listed view, boy-only and girl-only entries
     * alike. Any id missing from the layout makes findViewById return null and the chained call
     * throw.
     */
    open fun initViewListener() {
        requireView().findViewById<LinearLayout>(R.id.ll_title).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        requireView().findViewById<ImageView>(R.id.img_avatar_frame).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_userinfo).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_missioncenter).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_vipcenter).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_wallet).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_invitation).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_boy_verify).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_charging_setting).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.container1).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.container2).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.container3).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_person_modify).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_reward_feedback).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.ll_beauty_setting).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_live_chat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_girl_verify).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_online_kefu).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_user_info_setting).setOnClickListener(this)
    }

    /**
     * The charging-settings row is shown only when UserDao.enableChatCharge is true, and is
     * removed from layout otherwise.
     */
    open fun initGirlView() {
        requireView().findViewById<LinearLayout>(R.id.ll_charging_setting).visibility =
            if (UserDao.enableChatCharge) View.VISIBLE else View.GONE
        requireView().findViewById<MaterialCardView>(R.id.card_person_girl_view).visibility = View.VISIBLE
        // Screen position and measured height are known only after layout, so the arc is resized
        // from a global layout callback.
        requireView().findViewById<MaterialCardView>(R.id.card_person_girl_view).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val location = IntArray(2)
                    requireView().findViewById<MaterialCardView>(R.id.card_person_girl_view).getLocationOnScreen(location)
                    // Removing the listener on the first callback makes the resize run once, even
                    // though setting layoutParams triggers another layout pass.
                    requireView().findViewById<MaterialCardView>(R.id.card_person_girl_view).viewTreeObserver
                        .removeOnGlobalLayoutListener(this)
                    // Arc background reaches down to the middle of the card
                    val layoutParams: ViewGroup.LayoutParams =
                        requireView().findViewById<ImageView>(R.id.mine_perfect_arcview).layoutParams
                    // Screen Y plus half the card height: a card whose top is at y=600 and height
                    // is 200 gives an arc height of 700.
                    layoutParams.height = location[1] +
                            requireView().findViewById<MaterialCardView>(R.id.card_person_girl_view).measuredHeight / 2
                    requireView().findViewById<ImageView>(R.id.mine_perfect_arcview).layoutParams = layoutParams
                }
            })
    }

    /**
     * Empty by default; subclasses override it for the boy variant.
     */
    open fun initBoyView() {}
}
