/*
 * Shared base for profile screens that follow, unfollow, block, unblock, share or report the user
 * in mUserId. Each server action goes through Api.getBaseModel().subscribe and changes local state
 * only when the response is ok; otherwise most actions show the server message or an unknown-error
 * toast. Subclasses set mUserId, and mShareInfo and mUserInfo when known, before the actions run.
 * Their layout must hold tv_follow_user, since follow and unfollow restyle it by id.
 */
package com.syratro.android.ui.activity.mine

import android.view.Gravity
import android.widget.TextView
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.event.EventRefreshFollow
import com.syratro.android.entity.home.OtherAnchorInfo
import com.syratro.android.manager.MessageManager
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.logd
import com.syratro.android.utils.showBottomPopup
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showSharePopup
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.greenrobot.eventbus.EventBus

/**
 * 个人中心
 */
abstract class BasePCenterActivity : BaseActivity(){

    /**
     * Whether the viewed user is blocked; flipped only after a successful add or remove call and
     * read by showMorePopupWindow to choose the label and the action.
     */
    var mIsBlackFlag = false

    /**
     * Sent with every follow and block request; stays 0 until a subclass sets it.
     */
    var mUserId = 0

    /**
     * While null, share() does nothing.
     */
    var mShareInfo: OtherAnchorInfo.ShareBean? = null


    /**
     * Its is_followed is kept in step after follow and unfollow; when null that update is skipped.
     */
    var mUserInfo: OtherAnchorInfo? = null


    /**
     * A failed response shows the server message, and a request error shows the error's localized
     * message.
     */
    open fun addBlackList() {
        Api.getBaseModel().subscribe(this, Api.getApiService().addBlackList(mUserId), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {
                    mIsBlackFlag = true
                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }
        })
    }

    /**
     * Unlike addBlackList, request errors here show nothing.
     */
    open fun removeBlackList() {
        Api.getBaseModel().subscribe(this, Api.getApiService().deleteBlackList(mUserId), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {
                    mIsBlackFlag = false
                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }
        })
    }


    /**
     * On success it posts EventRefreshFollow, switches the button to the followed style with no
     * icon and the followed label, then adds the user as a friend through MessageManager.
     */
    open fun followUser() {
        Api.getBaseModel().subscribe(this, Api.getApiService().follow(mUserId.toString()), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {
                    EventBus.getDefault().post(EventRefreshFollow(true))
                    findViewById<TextView>(R.id.tv_follow_user).setBackgroundResource(R.drawable.shape_center_unfollowed_bg)
                    findViewById<TextView>(R.id.tv_follow_user).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    findViewById<TextView>(R.id.tv_follow_user).text = getString(R.string.is_concern)
                    mUserInfo?.is_followed = true
                    // Runs only after the server follow succeeds; its result is only logged, so a
                    // failure leaves the button in the followed state.
                    MessageManager.addFriend(mUserId) {
                        logd(TAG, "${getString(R.string.add_friend_successfully)}，" +
                                "$mUserId, ${it?.resultCode}, ${it?.resultInfo}")
                    }
                } else {
                    // Falls back to unknown_error when the response or its message is null.
                    val message = t?.message ?: getString(R.string.unknown_error)
                    showCenterToast(message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }
        })
    }


    /**
     * Reverses followUser: restores the add icon, the unfollowed background and the follow label,
     * but removes no friend through MessageManager.
     */
    open fun unFollowUser() {
        Api.getBaseModel().subscribe(this, Api.getApiService().unfollow(mUserId), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {
                    EventBus.getDefault().post(EventRefreshFollow(true))
                    mUserInfo?.is_followed = false
                    findViewById<TextView>(R.id.tv_follow_user).setBackgroundResource(R.drawable.shape_center_followed_bg)
                    findViewById<TextView>(R.id.tv_follow_user).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_follow_add, 0, 0, 0)
                    findViewById<TextView>(R.id.tv_follow_user).text = getString(R.string.concern)
                } else {
                    val message = t?.message ?: getString(R.string.unknown_error)
                    showCenterToast(message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }
        })
    }


    /**
     * The popup reports the tapped position, so item order matters: 0 share, 1 block toggle, 2
     * report. With mIsBlackFlag true, item 1 reads remove_black and calls removeBlackList.
     */
    open fun showMorePopupWindow() {
        val list = ArrayList<ItemBean>().apply {
            add(ItemBean(R.mipmap.img_anchor_share, getString(R.string.share)))
            val pullBlack = getString(if (mIsBlackFlag) R.string.remove_black else R.string.add_black)
            add(ItemBean(R.mipmap.img_anchor_pull_black, pullBlack))
            add(ItemBean(R.mipmap.img_anchor_report, getString(R.string.report)))
        }
        showBottomPopup(this, list, Gravity.START or Gravity.CENTER_VERTICAL) {
            when (it) {
                0 -> share()
                1 -> {
                    if (mIsBlackFlag) removeBlackList() else addBlackList()
                }
                2 -> {
                    // Opens the complaint screen with the source tag "Profile" and the viewed
                    // user's id.
                    ComplaintActivity.actionComplaint(this, "Profile", mUserId)
                }
            }
        }
    }

    /** Shares the profile through the share popup. */
    fun share() {
        // With no share info yet, nothing is shown.
        mShareInfo?.let {
            val web = UMWeb(it.url)
            web.title = it.title
            web.description = it.description
            // The thumbnail is loaded from the share info's image field.
            web.setThumb(UMImage(this, it.image))
            showSharePopup(this, web)
        }
    }
}
