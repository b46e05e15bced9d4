/*
 * Shows another user's profile: tag chips, QQ and WeChat contact icons, up to five received gifts
 * and a paged list of ratings. getInstance stores an OtherAnchorInfo in the arguments. init builds
 * the three lists, then reads that info, lays out tags and contacts in handleData, and fetches
 * gifts and the first rating page together through Observable.zip. Later rating pages come from
 * the comment adapter's load-more callback, which bumps mPage and calls loadUserRating. A contact
 * tap copies the value once mBuyContact is set; otherwise it either offers a coin purchase through
 * buyContact or shows a VIP recharge popup.
 */
package com.syratro.android.ui.fragment.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.CommonUserInfo
import com.syratro.android.entity.event.EventUpdateUserInfo
import com.syratro.android.entity.home.AnchorGiftInfo
import com.syratro.android.entity.home.OtherAnchorInfo
import com.syratro.android.entity.user.ContactInfo
import com.syratro.android.entity.user.RatingRecordInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.PersonGiftActivity
import com.syratro.android.ui.adapter.CommentAdapter
import com.syratro.android.ui.popup.SpeedConfirmPopup
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.RxSchedulers
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showVipRechargePopup

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener itself, so the two contact icons and the more-gifts icon all
 * route to onClick and are told apart by view id.
 */
class UserInfoFragment : BaseFragment(), View.OnClickListener {

    /**
     * Stays 0 until the arguments are read; it is sent as "user_id" in every request and passed to
     * PersonGiftActivity.
     */
    private var mUserId = 0
    /**
     * One-based rating page. Load-more increments it before requesting, and loadUserRating's
     * onError decrements it so a retry asks for the same page.
     */
    private var mPage = 1
    /**
     * Holds only the zip subscription from loadGiftAndUserRating, which onDestroy disposes.
     */
    private var mDisposable: Disposable? = null
    /**
     * Assigned only when the arguments carry EXTRA_USER_INFO, so the fragment must be built
     * through getInstance. Otherwise handleData is never called, and a contact tap reading this
     * property would throw.
     */
    private lateinit var mUserAnchorInfo: OtherAnchorInfo

    /**
     * True once the contact is bought, either from the passed info or after buyContact succeeds;
     * contact taps then copy text instead of prompting.
     */
    private var mBuyContact: Boolean = false

    private var mTagAdapter: UserTagAdapter? = null
    private var mCommentAdapter: CommentAdapter? = null

    private var mGiftAdapter: GiftAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_user_info

    override fun init() {
        val flexboxLayoutManager = FlexboxLayoutManager(mActivity, FlexDirection.ROW)
        // Row direction with wrapping lets tag chips flow onto new lines instead of scrolling
        // sideways.
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        (requireView().findViewById<View>(R.id.recycler_infos) as RecyclerView).layoutManager = flexboxLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_infos).addItemDecoration(CommonItemDecoration(30, 20, 40, 0))
        mTagAdapter = UserTagAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_infos).adapter = mTagAdapter
        requireView().findViewById<ImageView>(R.id.iv_contact_qq).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_contact_wechat).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_gifts).setOnClickListener(this)
        // Five columns match the cap of five gifts applied in the zip onNext, so the preview fits
        // in one row.
        requireView().findViewById<RecyclerView>(R.id.recycler_gifts).layoutManager = GridLayoutManager(mActivity, 5)
        mGiftAdapter = GiftAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_gifts).adapter = mGiftAdapter
        // Any gift tap opens the full gift list for this user, the same target as the more-gifts
        // icon.
        mGiftAdapter?.setOnItemClickListener { _, _, _ ->
            PersonGiftActivity.actionPersonGift(mActivity, mUserId)
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_user_rating).layoutManager = LinearLayoutManager(mActivity)
        mCommentAdapter = CommentAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_user_rating).adapter = mCommentAdapter
        // The page number is incremented before the request, so loadUserRating always sends the
        // next page.
        mCommentAdapter?.setOnLoadMoreListener({
            mPage++
            loadUserRating()
        }, requireView().findViewById(R.id.recycler_user_rating))

        // Without this argument nothing is shown or loaded.
        arguments?.getSerializable(EXTRA_USER_INFO)?.let {
            mUserAnchorInfo = it as OtherAnchorInfo
            mUserId = mUserAnchorInfo.getId()
            handleData()
            // 获取礼物信息和用户评价
            loadGiftAndUserRating()
        }
    }

    /**
     * Loads gifts (always page 1) and the first rating page in parallel and applies both in a
     * single onNext.
     */
    private fun loadGiftAndUserRating() {
        val params = HashMap<String, Any>()
        params["user_id"] = mUserId
        params["page"] = 1
        val giftObservable = Api.getApiService().getAnchorGift(params)

        val userRatingParams = HashMap<String, Any>()
        userRatingParams["user_id"] = mUserId
        userRatingParams["page"] = mPage
        val userRatingObservable = Api.getApiService().loadUserRating(params)

        // zip emits one CommonUserInfo only after both responses arrive. If either request fails,
        // onError only shows the message, and neither the gift nor the rating section is updated.
        Observable.zip(giftObservable, userRatingObservable, BiFunction { t1: BaseResponse<BasePageResponse<AnchorGiftInfo>>, t2: BaseResponse<BasePageResponse<RatingRecordInfo>> ->
            CommonUserInfo(t1, t2)
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(object : Observer<CommonUserInfo> {
                    override fun onSubscribe(d: Disposable) {
                        // Kept so onDestroy can cancel the pending zip if the fragment goes away
                        // first.
                        mDisposable = d
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        showMessage(e.message)
                    }

                    override fun onNext(it: CommonUserInfo) {
                        // Both the gift row and its title are shown only for an OK response with
                        // at least one record; a failed or empty response hides both.
                        if (it.userGiftBase.isOk() && it.userGiftBase.data?.records != null && it.userGiftBase.data?.records?.isNotEmpty() == true) {
                            requireView().findViewById<LinearLayout>(R.id.ll_gift_container)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_gift_title_container)?.visibility = View.VISIBLE
                            val records = it.userGiftBase.data?.records

                            // For example, 8 records give subList(0, 5), so only the first five
                            // are shown; the rest are reachable through PersonGiftActivity.
                            if ((records?.size ?: 0) > 5) {
                                mGiftAdapter?.setNewData(records?.subList(0, 5))
                            } else {
                                mGiftAdapter?.setNewData(records)
                            }
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_gift_container)?.visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_gift_title_container)?.visibility = View.GONE
                        }


                        // A non-empty first page reveals the rating title and replaces the adapter
                        // data. A failed or empty page only ends paging, leaving the title as the
                        // layout sets it.
                        if (it.userRatingBase.isOk() && it.userRatingBase.data?.records?.isNotEmpty() == true) {
                            requireView().findViewById<TextView>(R.id.tv_user_rating).visibility = View.VISIBLE
                            mCommentAdapter?.setNewData(it.userRatingBase.data?.records)
                            mCommentAdapter?.loadMoreComplete()
                        } else {
                            mCommentAdapter?.loadMoreEnd(true)
                        }
                    }

                })
    }

    /**
     * Appends one further rating page at mPage; it is called only from the load-more callback set
     * in init.
     */
    private fun loadUserRating() {
        val params = HashMap<String, Any>()
        params["user_id"] = mUserId
        params["page"] = mPage
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadUserRating(params),
                object : ObserverResponseListener<BaseResponse<BasePageResponse<RatingRecordInfo>>> {
                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        // Rolling the page back keeps mPage pointing at the last page actually
                        // loaded.
                        mPage--
                        mCommentAdapter?.loadMoreFail()
                    }

                    override fun onNext(t: BaseResponse<BasePageResponse<RatingRecordInfo>>) {
                        // A failed or empty page ends paging, so no further load-more calls
                        // happen.
                        if (t.isOk() && t.data?.records?.isNotEmpty() == true) {
                            mCommentAdapter?.addData(t.data.records)
                            mCommentAdapter?.loadMoreComplete()
                        } else {
                            mCommentAdapter?.loadMoreEnd(true)
                        }
                    }
                })
    }

    /**
     * Fills the tag chips and decides which contact views to hide. For tags [a, b] with age 25,
     * the two inserts at index 0 give [gender text, 年龄\t25, a, b]. These inserts change the list
     * that getTags returned.
     */
    private fun handleData() {
        mBuyContact = mUserAnchorInfo.isIs_buy_contact()
        val tagList = mUserAnchorInfo.getTags()
        tagList.add(0, "年龄\t" + mUserAnchorInfo.age)
        tagList.add(0, mUserAnchorInfo.getGender().text)
        mTagAdapter?.setNewData(tagList)

        // Each icon is hidden on its own when its value is empty, so a user with only QQ shows
        // just the QQ icon.
        if (TextUtils.isEmpty(mUserAnchorInfo.getWeixin())) requireView().findViewById<ImageView>(R.id.iv_contact_wechat).visibility = View.GONE
        if (TextUtils.isEmpty(mUserAnchorInfo.getQq())) requireView().findViewById<ImageView>(R.id.iv_contact_qq).visibility = View.GONE
        // 无联系方式，或双方都是女生时，隐藏联系方式区域
        if (TextUtils.isEmpty(mUserAnchorInfo.getQq()) && TextUtils.isEmpty(mUserAnchorInfo.getWeixin())
                || UserDao.isGirl() && UserDao.isGirlByGender(mUserAnchorInfo.getGender().value)) {
            requireView().findViewById<TextView>(R.id.tv_contact_way).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_contact_container).visibility = View.GONE
        }
    }

    /**
     * The QQ and WeChat branches differ only in which value gets copied.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_contact_qq -> {
                if (mBuyContact) {
                    copyText(mUserAnchorInfo.getQq())
                    return
                }
                UmengEvent.eventContactWay()
                // && binds tighter than ||, so the coin purchase prompt appears when the viewer is
                // VIP and not a girl, or whenever vipEnableThreshold is false. Every other case
                // gets the VIP recharge popup.
                if (UserDao.isVip() && !UserDao.isGirl() || !UserDao.vipEnableThreshold) {
                    SpeedConfirmPopup(mActivity, "查看联系方式将一次性消耗${mUserAnchorInfo.settings?.contact_price}金币") {
                        // The popup passes true only on confirmation, and only then is the
                        // purchase request sent.
                        if (it) buyContact()
                    }.showPopup(mActivity)
                } else {
                    showVipRechargePopup(mActivity, "立即成为VIP\n只有VIP才能查看女神的联系方式", 0)
                }
            }
            R.id.iv_contact_wechat -> {
                if (mBuyContact) {
                    copyText(mUserAnchorInfo.getWeixin())
                    return
                }
                UmengEvent.eventContactWay()
                if (UserDao.isVip() && !UserDao.isGirl() || !UserDao.vipEnableThreshold) {
                    SpeedConfirmPopup(mActivity, "查看联系方式将一次性消耗${mUserAnchorInfo.settings?.contact_price}金币") {
                        if (it) buyContact()
                    }.showPopup(mActivity)
                } else {
                    showVipRechargePopup(mActivity, "立即成为VIP\n只有VIP才能查看女神的联系方式", 0)
                }
            }
            // Opens the full gift list, as a gift item tap does.
            R.id.iv_more_gifts -> PersonGiftActivity.actionPersonGift(mActivity, mUserId)
        }
    }

    /**
     * 复制至剪切板
     */
    private fun copyText(content: String) {
        (mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, content))
        // The clip carries a null label.
        showMessage("复制成功")
    }

    /**
     * On success, posts EventUpdateUserInfo(true), stores the returned WeChat and QQ values and
     * sets mBuyContact. Nothing is copied yet, so the user must tap again to copy. Icons hidden
     * earlier by handleData stay hidden.
     */
    private fun buyContact() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().buyContactWay(mUserId), object : ObserverResponseListener<BaseResponse<ContactInfo>> {
            override fun onNext(t: BaseResponse<ContactInfo>) {
                if (t.isOk()) {
                    EventBus.getDefault().post(EventUpdateUserInfo(true))
                    showMessage("购买联系方式成功!")
                    mUserAnchorInfo.setWeixin(t.data.weixin)
                    mUserAnchorInfo.setQq(t.data.qq)
                    mBuyContact = true
                } else {
                    showMessage(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }
        })
    }

    private inner class GiftAdapter : BaseQuickAdapter<AnchorGiftInfo, BaseViewHolder>(R.layout.item_center_gift) {
        override fun convert(helper: BaseViewHolder, item: AnchorGiftInfo) {
            // Binds only the gift icon; item.getGift() supplies the image source.
            ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.iv_center_gift), item.getGift().icon)
        }
    }

    private inner class UserTagAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_user_tag) {
        override fun convert(helper: BaseViewHolder, item: String) {
            // Each tag string is shown as-is, including the gender and age entries prepended in
            // handleData.
            helper.setText(R.id.tv_user_tag, item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the zip subscription is cancelled here. Requests made through
        // Api.getBaseModel().subscribe are not tracked by this fragment.
        mDisposable?.dispose()
    }

    companion object {
        private const val EXTRA_USER_INFO = "extra_user_info"

        /**
         * 创建携带用户信息的实例
         *
         * @return UserInfoFragment
         */
        fun getInstance(userInfo: OtherAnchorInfo): UserInfoFragment {
            val fragment = UserInfoFragment()
            val bundle = Bundle()
            // The info travels as a Serializable argument, so init receives a deserialized copy
            // that it casts back to OtherAnchorInfo.
            bundle.putSerializable(EXTRA_USER_INFO, userInfo)
            fragment.arguments = bundle
            return fragment
        }
    }
}
