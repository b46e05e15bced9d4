/*
 * Shows one user's profile page, either another user's or the viewer's own, for the user id passed
 * in the launching intent. initView wires the click handlers and an app-bar listener that restyles
 * the title bar, then initData sends three requests merged into one stream and tells the replies
 * apart by their data type. The profile reply fills the shared mUserInfo and mShareInfo fields,
 * and handleUserData then builds the header, the gallery pager and the four-tab pager. onClick
 * reads the same mUserInfo for chat, call, follow and menu actions, so those need the profile to
 * have arrived first. A countdown subscription kept in mDisposable is disposed in onDestroy.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.consumer.BezierBackConsumer
import com.billy.android.swipe.listener.SimpleSwipeListener
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.syratro.android.R
import com.syratro.android.base.BaseFragmentPagerAdapter
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.entity.home.OtherAnchorInfo
import com.syratro.android.entity.user.BlackExistsInfo
import com.syratro.android.manager.CallManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.fragment.dynamic.FindDynamicFragment
import com.syratro.android.ui.fragment.me.ImgGalleryFragment
import com.syratro.android.ui.fragment.me.UserInfoFragment
import com.syratro.android.ui.fragment.me.UserPhotoFragment
import com.syratro.android.ui.fragment.me.UserVideoFragment
import com.syratro.android.ui.fragment.me.VideoGalleryFragment
import com.syratro.android.ui.listener.AppBarStateChangeListener
import com.syratro.android.ui.popup.DeleteDynamicDialog
import com.syratro.android.ui.popup.TalkTypePopup
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.countDown
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.getTabTextView
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.updateIMUserInfo
import com.syratro.android.utils.progress.ObserverResponseListener
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_personal_center.*

/**
 * ================================================
 * 个人中心详情页
 *
 * ================================================
 */
class PersonCenterActivity : BasePCenterActivity(), View.OnClickListener {

    // Gallery pages for the top pager: a VideoGalleryFragment per video and an ImgGalleryFragment
    // per image. handleUserData appends to this list and does not clear it first.
    private val mFragmentList: MutableList<Fragment> = ArrayList()//图片or视频适配器
    /*用户信息fragment*/
    private val mUserFragmentList = ArrayList<Fragment>()

    /*动态标题栏*/
    private val mUserTitleList = mutableListOf(
        getKtString(R.string.txt_data),
        getKtString(R.string.txt_dynamic),
        getKtString(R.string.string_video),
        getKtString(R.string.txt_photo_album)
    )
    // Holds the call-tip countdown started in initData, so onDestroy can stop its callbacks.
    var mDisposable: Disposable? = null

    override fun getTranslucentStatus() = true

    override fun getDarkMode(): Boolean? = false


    // Page name comes from a string resource, so it follows the app's locale.
    override fun getPageName() = getKtString(R.string.personal_hub_page)

    override fun initView() {
        // Falls back to 0 when the extra is missing, and that 0 is then sent with every request in
        // initData.
        mUserId = intent.getIntExtra(EXTRA_USER_ID,0)
        // The status bar is translucent, so the title bar is padded down by the status bar height
        // to keep its icons clear of it.
        fl_title_container.setPadding(0, BarUtils.getStatusBarHeight(),0,0)
        iv_center_chat.setOnClickListener(this)
        iv_center_conversation.setOnClickListener(this)
        ll_center_chat.setOnClickListener(this)
        fl_center_forward.setOnClickListener(this)
        iv_center_back.setOnClickListener(this)
        tv_follow_user.setOnClickListener(this)
        fl_user_avatar_container.setOnClickListener(this)
        layout_tip_call_up.setOnClickListener(this)
        // The requests start before the app-bar listener is added; their replies arrive later, so
        // the order of these two steps does not affect the display.
        initData()
        // When the header is fully collapsed, the title bar gets a white background, dark icons, a
        // visible name and light status-bar mode. In any other state it goes back to transparent
        // with white icons and a hidden (transparent) name.
        appbar_layout_center?.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?, distance: Int) {
                when (state) {
                    State.COLLAPSED -> {
                        BarUtils.setStatusBarLightMode(this@PersonCenterActivity, true)
                        tv_toolbar_user_name.setTextColor(ContextCompat.getColor(this@PersonCenterActivity, R.color.color_black))
                        iv_center_back.setImageResource(R.mipmap.icon_black_back)
                        iv_center_forward.setImageResource(R.mipmap.icon_black_more)
                        fl_title_container.setBackgroundColor(ContextCompat.getColor(this@PersonCenterActivity, R.color.color_white))
                    }
                    else ->{
                        BarUtils.setStatusBarLightMode(this@PersonCenterActivity, false)
                        tv_toolbar_user_name.setTextColor(ContextCompat.getColor(this@PersonCenterActivity, R.color.transparent))
                        iv_center_back.setImageResource(R.mipmap.icon_white_back)
                        iv_center_forward.setImageResource(R.mipmap.icon_white_more)
                        fl_title_container.setBackgroundColor(ContextCompat.getColor(this@PersonCenterActivity, R.color.transparent))
                    }
                }
            }
        })

    }


    // Fetches the profile, the online status and the blacklist flag for mUserId at the same time
    // and applies each reply as it comes in.
    private fun initData(){
        val loadOtherAnchorInfo = Api.getApiService().getAnchorInfo(mUserId)
        val blackListExist = Api.getApiService().blackListExists(mUserId)
        val loadStatus = Api.getApiService().loadUserStatus(mUserId)

        // merge passes on each reply as soon as it arrives, not in argument order, so the
        // blacklist flag may be set before or after the profile is drawn.
        val merge = Observable.merge(loadOtherAnchorInfo, loadStatus, blackListExist)

        Api.getBaseModel().subscribe(this, merge, object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(respone: BaseResponse<Any>?) {
                // Any reply that is null, not ok or has no data is dropped without a message, and
                // the views it would have filled keep their layout defaults.
                if (respone == null || !respone.isOk() || respone.data == null) return
                val data = respone.data
                // Replies are routed by the runtime type of their data; data of any other type is
                // ignored.
                when (data) {
                    is BlackExistsInfo -> {
                        mIsBlackFlag = data.isIn_blacklist
                    }
                    is AnchorInfo -> {
                        // A VIP viewer (per UserDao.isVip) is shown vstatus, and every other
                        // viewer is shown status.
                        var status: AnchorInfo.StatusBean = if (UserDao.isVip()) {
                            data.vstatus
                        } else {
                            data.status
                        }

                        // A value of 5 or 10 shows the status text in its own colour. A value of 0
                        // shows last_online in place of the status text. Any other value shows the
                        // status text in the same colour as 0.
                        when (status.value) {
                            5 -> {
                                tv_user_online_state.text = status.text
                                tv_user_online_state.setTextColor(Color.parseColor("#08DB89"))
                            }
                            10 -> {
                                tv_user_online_state.text = status.text
                                tv_user_online_state.setTextColor(Color.parseColor("#FFB400"))
                            }
                            0 -> {
                                tv_user_online_state.text = data.last_online
                                tv_user_online_state.setTextColor(Color.parseColor("#999999"))
                            }
                            else ->{
                                tv_user_online_state.text = status.text
                                tv_user_online_state.setTextColor(Color.parseColor("#999999"))
                            }
                        }
                    }
                    is OtherAnchorInfo -> {
                        // The profile is stored in the shared field before handleUserData runs,
                        // because handleUserData and onClick both read mUserInfo.
                        mUserInfo = data
                        mShareInfo = mUserInfo?.share
                        handleUserData()
                        var isGirl = mUserInfo?.gender
                        if (isGirl != null){
                            // The call tip is only scheduled when UserDao treats the profile's
                            // gender as a girl and the profile is not the viewer's own.
                            if (UserDao.isGirlByGender(isGirl.value) && mUserId != UserDao.userId){
                                // 倒计时到第 5 秒时显示通话提示
                                mDisposable = countDown(10, true,{
                                    // The tick callback gets the count as a Long; the tip is
                                    // filled in and shown only on the tick equal to 5. The second
                                    // callback passed to countDown hides it again.
                                    if (it == 5L){
                                        layout_tip_call_up.visibility = View.VISIBLE
                                        // The placeholder avatar is picked by the profile's
                                        // gender, and a missing avatar URL is passed as an empty
                                        // string.
                                        ImageLoaderUtil.loadCircleImgWithPlaceholder(this@PersonCenterActivity,iv_tip_user_avatar, mUserInfo?.avatar?:"",
                                            if (UserDao.isGirlByGender(mUserInfo?.gender?.value?:0)){
                                                R.mipmap.img_girl_avatar
                                            }else{
                                                R.mipmap.img_boy_avatar
                                            }
                                        )
                                        ImageLoaderUtil.loadImgNoPlace(this@PersonCenterActivity, img_tip_avatar_frame, mUserInfo?.balance?.vip_level?.avatar_frame?:"")
                                        tv_tip_user_name.text = mUserInfo?.nick_name

                                        // Whether the name is red depends on the profile's VIP
                                        // level value, using the same rule as the header name in
                                        // handleUserData.
                                        if (UserDao.nickNameRed(mUserInfo?.balance?.vip_level?.value)){
                                            tv_tip_user_name.setTextColor(resources.getColor(R.color.red_stroke))
                                        }else{
                                            tv_tip_user_name.setTextColor(resources.getColor(R.color.color333333))
                                        }
                                    }
                                },{
                                    layout_tip_call_up.visibility = View.GONE
                                })
                            }
                        }
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }

        }, true, false)
    }


    // Fills the header from mUserInfo, then builds the gallery pager, the tab pager and the
    // swipe-to-close gesture. It must run after mUserInfo is set, because several lines here use
    // !!.
    fun handleUserData(){
        // Asks the IM layer to refresh its cached info for this one user id, sent as a one-item
        // list of strings.
        val list = mutableListOf(mUserId.toString())
        updateIMUserInfo(list)
        tv_user_name.text = mUserInfo?.nick_name
        // On the viewer's own profile, the badge shows age and gender, the edit button replaces
        // the follow button, and the bottom action bar stays hidden. Other profiles get the bottom
        // bar, a rating badge and a level icon.
        if (mUserId == UserDao.userId){
            iv_user_hot_score.visibility = View.GONE
            tv_user_rating_score.text = mUserInfo!!.age.toString()
            tv_edit_info.setOnClickListener(this)
            tv_edit_info.visibility = View.VISIBLE
            tv_edit_info.text = getString(R.string.edit_information)
            tv_follow_user.visibility = View.GONE
            val gender = mUserInfo!!.gender
            // Only UserConfig.GENDER_MALE gets the boy badge; any other gender value gets the girl
            // badge.
            if (gender.value == UserConfig.GENDER_MALE){
                tv_user_rating_score.setDrawableImage(resources.getDrawable(R.mipmap.icon_boy_white))
                tv_user_rating_score.setBackgroundResource(R.drawable.shape_gender_boy_bg)
            }else{
                tv_user_rating_score.setDrawableImage(resources.getDrawable(R.mipmap.icon_girl_white))
                tv_user_rating_score.setBackgroundResource(R.drawable.shape_gender_girl_bg)
            }
        }else{
            ll_bottom_container.visibility = View.VISIBLE
            // When avg_stars is null, the text becomes (0f).toString(), which is "0.0", and the
            // star background is still applied.
            if (mUserInfo?.stats?.avg_stars == null || mUserInfo?.stats?.avg_stars?.value != 0){
                tv_user_rating_score.text = (mUserInfo?.stats?.avg_stars?.value ?: 0f).toString()
                tv_user_rating_score.setDrawableImage(resources.getDrawable(R.mipmap.icon_score_star))
                tv_user_rating_score.setBackgroundResource(R.drawable.shape_user_score_bg)
            }
            // The level icon becomes visible only for a gender value above 0. The !! here throws
            // if the profile has no gender.
            if (mUserInfo?.gender?.value!! > 0){
                iv_user_hot_score.visibility = View.VISIBLE
            }

            if (UserDao.nickNameRed(mUserInfo?.balance?.vip_level?.value)){
                tv_user_name.setTextColor(resources.getColor(R.color.red_stroke))
            }else{
                tv_user_name.setTextColor(resources.getColor(R.color.color333333))
            }

            // Girl profiles show the glamour level icon, and all other profiles show the rich
            // level icon, in the same view.
            if (UserDao.isGirlByGender(mUserInfo?.gender?.value ?: 0)){
                ImageLoaderUtil.loadImgNoPlace(this@PersonCenterActivity, iv_user_hot_score, mUserInfo?.level?.glamour?.icon)
            }else{
                ImageLoaderUtil.loadImgNoPlace(this@PersonCenterActivity, iv_user_hot_score, mUserInfo?.level?.rich?.icon)
            }
        }
        // The avatar frame and avatar load for both own and other profiles. The avatar loader gets
        // the gender value and user id as extra arguments.
        ImageLoaderUtil.loadImgNoPlace(this@PersonCenterActivity, img_avatar_frame, mUserInfo?.balance?.vip_level?.avatar_frame)
        mUserInfo?.let {
            ImageLoaderUtil.loadImgWithPlaceholderWithError(this@PersonCenterActivity,iv_user_avatar, it.avatar,
                it.gender.value,mUserId)
        }
        tv_toolbar_user_name.text = mUserInfo?.nick_name
        // The VIP level icon is loaded only for profiles that UserDao does not treat as a girl.
        if (!UserDao.isGirlByGender(mUserInfo?.gender?.value ?: 0)){
            ImageLoaderUtil.loadImgNoPlace(this@PersonCenterActivity,iv_user_level, mUserInfo?.balance?.vip_level?.icon)
        }

        // A null isIs_followed is treated the same as not followed: the button shows the follow
        // text with the add icon.
        if (mUserInfo?.isIs_followed == true){
            tv_follow_user.text = getString(R.string.is_concern)
            tv_follow_user.setBackgroundResource(R.drawable.shape_center_unfollowed_bg)
            tv_follow_user.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }else{
            tv_follow_user.text = getString(R.string.txt_follow)
            tv_follow_user.setBackgroundResource(R.drawable.shape_center_followed_bg)
            tv_follow_user.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_follow_add, 0, 0, 0)
        }

        val galleries = mUserInfo?.galleries
        // Gallery items with type value 1 are collected as image URLs. Every other type becomes a
        // video page at once, so videos come before images even before sorting.
        if (galleries != null && galleries.isNotEmpty()) {
            val imgUrls = arrayListOf<String>()
            for (its in galleries) {
                if (its.type.value == 1) {
                    //图片
                    imgUrls.add(its.url)
                } else {
                    //视频
                    val videoGalleryFragment = VideoGalleryFragment.getInstance(its.thumbnail, its.url)
                    mFragmentList.add(videoGalleryFragment)
                }
            }
            for (its in imgUrls) {
                // Each image page gets its own URL plus the full image list, so it can open within
                // the whole set.
                mFragmentList.add(ImgGalleryFragment.getInstance(its, imgUrls))
            }
            // 视频排在前面
            if (mFragmentList.size>1)
                mFragmentList.sortByDescending {
                    it is VideoGalleryFragment
                }
            // A page indicator is bound to the gallery pager only when the gallery is not empty;
            // otherwise the empty-gallery image is shown instead.
            viewpager_person_gallery.adapter = BaseFragmentPagerAdapter(mFragmentList, supportFragmentManager)
            page_indicator_view.setViewPager(viewpager_person_gallery)
        } else {
            //相册为空
            iv_empty_gallery.visibility = View.VISIBLE
        }


        // The four tab fragments are created only when the profile is present. Their order must
        // match mUserTitleList: info, dynamic, video, album.
        mUserInfo?.let {
            mUserFragmentList.add(UserInfoFragment.getInstance(it))
            mUserFragmentList.add(FindDynamicFragment.getInstance(3, mUserId))
            mUserFragmentList.add(UserVideoFragment.getInstance(mUserId))
            mUserFragmentList.add(UserPhotoFragment.getInstance(mUserId))
        }
        // The adapter takes the title list, so setupWithViewPager labels each tab with the
        // matching entry of mUserTitleList.
        viewpager_center.adapter = BaseFragmentPagerAdapter(mUserFragmentList, mUserTitleList, supportFragmentManager)
        tab_layout_center.setupWithViewPager(viewpager_center)
        viewpager_center.currentItem = 0
        // A limit of 4 keeps all four tab pages in memory, so switching tabs does not rebuild
        // them.
        viewpager_center.offscreenPageLimit = 4
        // The selection listener is added only after tab 0 is already selected, so tab 0's
        // enlarged custom view is set here by hand.
        tab_layout_center.getTabAt(0)?.customView = getTabTextView(this@PersonCenterActivity, mUserTitleList[0],
            R.color.color333333,true,22f)
        tab_layout_center.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view makes the tab fall back to TabLayout's default text
                // rendering.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView = getTabTextView(this@PersonCenterActivity, tab?.text.toString(),
                    R.color.color333333,true,22f)
            }
        })
        // Only the left-edge horizontal swipe is left enabled. Once the bezier back gesture fully
        // opens, the activity finishes, just like the back button.
        SmartSwipe.wrap(this)
            .addConsumer(BezierBackConsumer())
            .enableHorizontal()
            .disableRight()
            .addListener(object : SimpleSwipeListener() {
                override fun onSwipeOpened(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    direction: Int
                ) {
                    finish()
                }
            })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the countdown stops its tick and end callbacks from touching views after the
        // activity is destroyed.
        mDisposable?.dispose()
    }


    companion object {
        private const val EXTRA_USER_ID = "extra_user_id"

        /**
         * Starts this screen from an activity; the id is read back in initView under the same
         * extra key.
         */
        fun actionPersonCenter(activity: Activity, userId: Int) {
            val intent = Intent(activity, PersonCenterActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            activity.startActivity(intent)
        }
    }


    // Most actions read mUserInfo. Before the profile reply arrives, some actions do nothing and
    // others pass null gender to UserDao.
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.iv_center_back -> {
                finish()
            }

            R.id.iv_center_chat ->{
                // Customer-service accounts skip the same-gender check; every other account sees a
                // toast and stops there.
                if (!UserDao.isCustomerService()){
                    val userGender = mUserInfo?.gender?.value
                    if (UserDao.isGenderSame(userGender)){
                        showCenterToast(getString(R.string.sorry_homosexual_cant_message))
                        return
                    }
                }
                val userInfo = mUserInfo
                // A C2C chat is opened only once the profile is loaded. Its conversation id is the
                // IM id, and userId is the account id.
                if (null != userInfo){
                    val chat = ChatInfo()
                    chat.type = TIMConversationType.C2C.value()
                    if (!TextUtils.isEmpty(userInfo.nick_name)){
                        chat.chatName = userInfo.nick_name
                    }else{
                        // An empty nickname falls back to the "unknown" string, so the chat title
                        // is never blank.
                        chat.chatName = getString(R.string.string_unknown)
                    }
                    chat.id = userInfo.getIm_id()
                    chat.userId = userInfo.id
                    ChatActivity.actionChat(this, chat)
                }
            }

            R.id.iv_center_conversation ->{
                val mUserGender = mUserInfo?.gender?.value
                // The same-gender check has no customer-service exemption for calls.
                if (UserDao.isGenderSame(mUserGender)){
                    showCenterToast(getString(R.string.sorry_homosexual_cant_video))
                    return
                }

                // The popup reports the chosen talk type, and CallManager.call places the call to
                // mUserId with that type.
                TalkTypePopup(this, mUserId) {
                    CallManager.call(this@PersonCenterActivity,mUserId, it)
                }.showPopup(this@PersonCenterActivity)
            }

            R.id.fl_center_forward ->{
                // On the viewer's own profile, a two-item menu opens: index 0 opens
                // DynamicActivity and index 1 shares. Other profiles get the general more-popup.
                if (mUserId == UserDao.userId){
                    val list = ArrayList<ItemBean>()
                    list.add(ItemBean(R.mipmap.icon_personal_delete,getString(R.string.delete_active)))
                    list.add(ItemBean(R.mipmap.icon_personal_center_share,getString(R.string.share)))
                    DeleteDynamicDialog(this,list, callback = {
                        when (it) {
                            0 -> DynamicActivity.actionDynamic(this, mUserId)
                            1 -> share()
                        }
                    }).showPopup(this,v!!)
                }else{
                    showMorePopupWindow()
                }
            }

            R.id.tv_follow_user ->{
                // Following oneself is refused with a message before the follow state is read.
                if (UserDao.isUserSelf(mUserId)){
                    showMessage(getString(R.string.cant_attention_self))
                    return
                }
                // The !! throws if the follow button is pressed before the profile has loaded.
                if (mUserInfo?.isIs_followed!!) {
                    unFollowUser()
                } else {
                    followUser()
                }
            }

            // The avatar opens in the full-screen viewer at index 0 only when it is a non-empty
            // URL.
            R.id.fl_user_avatar_container ->{
                mUserInfo?.let {
                    if (!TextUtils.isEmpty(it.avatar)){
                        val photoList = arrayListOf(it.avatar)
                        ViewBigImageActivity.actionImgActivity(this, 0, photoList)
                    }
                }
            }

            R.id.ll_center_chat -> {
                Api.getBaseModel().subscribe(this@PersonCenterActivity, Api.getApiService().chatUp(mUserId),object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        // A response code of 0 counts as a successful chat-up; any other code
                        // shows the server's message as a toast.
                        if (t?.code == 0) {
                            ToastUtil.toastShortMessage(getString(R.string.strike_up_success))
                        } else {
                            ToastUtil.toastShortMessage(t?.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    }

                },true,false)
            }
            // The edit button's listener is registered only on the own-profile branch of
            // handleUserData, so this case is reached only there.
            R.id.tv_edit_info ->{
                ModifyUserActivity.actionModifyUser(this)
            }

            // The call tip runs the same same-gender check and call popup as the call button.
            R.id.layout_tip_call_up ->{
                val mUserGender = mUserInfo?.gender?.value
                if (UserDao.isGenderSame(mUserGender)){
                    showCenterToast(getString(R.string.sorry_homosexual_cant_video))
                    return
                }

                TalkTypePopup(this, mUserId) {
                    CallManager.call(this@PersonCenterActivity,mUserId, it)
                }.showPopup(this@PersonCenterActivity)
            }

        }
    }



    // The layout whose views the synthetic imports at the top refer to.
    override fun getLayoutId(): Int {
        return R.layout.activity_personal_center
    }


}
