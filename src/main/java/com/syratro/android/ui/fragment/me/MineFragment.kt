/*
 * Builds the personal-center tab: on init it sets up the gendered views, wires click listeners,
 * sets up pull-to-refresh, then fills the header from UserDao's cached login user and starts
 * network loads for VIP level, balance and social counts. initData is the single refresh path,
 * reused by pull-to-refresh and by onHiddenChanged when the fragment is shown again. onClick
 * routes each row, usually matched by more than one view id, to its screen. The unviewed visitor
 * count from socialSummary is kept in seenNum and handed to the who-saw-me screen on click. Two
 * event-bus handlers repaint parts of the header after a pay success or a user-info update.
 */
package com.syratro.android.ui.fragment.me

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.GsonUtils
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.SocialSummaryBean
import com.syratro.android.entity.event.EventUpdateUserInfo
import com.syratro.android.entity.event.EventWxPaySuccess
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.message.MineFriendsActivity
import com.syratro.android.ui.activity.mine.BeautySettingActivity
import com.syratro.android.ui.activity.mine.ChargeSettingActivity
import com.syratro.android.ui.activity.mine.EditAuthenticateActivity
import com.syratro.android.ui.activity.mine.MineWalletActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.android.ui.activity.mine.WhoSeeMeActivity
import com.syratro.android.ui.activity.livechat.LiveChatBroadcasterActivity
import com.syratro.android.ui.activity.setting.FeedBackActivity
import com.syratro.android.ui.activity.setting.SettingActivity
import com.syratro.android.ui.activity.wallet.recharge.NobleCenterActivity
import com.syratro.android.ui.popup.CustomerPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.PermissionUtil
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.copyText
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showPopup
import com.syratro.android.utils.progress.ObserverResponseListener

import io.reactivex.Observable

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseMineFragment() {

    /**
     * Unviewed visitor count from the last socialSummary response; starts at 0, is passed to
     * WhoSeeMeActivity on click and then reset to 0, so a second click before the next refresh
     * passes 0.
     */
    private var seenNum=0//谁看过我 未浏览的人数

    /**
     * initData reads its views through requireView, so it relies on the fragment's view already
     * existing when init runs.
     */
    override fun init() {
        if (UserDao.isGirl()) {
            //女性个人中心（主播个人中心）
            initGirlView()
        } else {
            //男性个人中心
            initBoyView()
        }
        initBoyView()

        initViewListener()

        initView()
        initData()
    }




    /**
     * Fills the header from cached user data without waiting on the network, then starts three
     * independent async loads (VIP level plus balance, social summary, user settings); each writes
     * only its own views when its response arrives, so the order in which they return does not
     * matter.
     */
    private fun initData() {
        val mLoginUserInfo = UserDao.loginUserInfo()
        // The verify prompt shows only for a girl account that is not yet verified; for example
        // isGirl true with verifyStatus false gives VISIBLE, while any boy account gives GONE.
        requireView().findViewById<TextView>(R.id.tv_girl_verify)
            .visibility =
            if (UserDao.verifyStatus || !UserDao.isGirl()) View.GONE else View.VISIBLE

        ImageLoaderUtil.loadImgNoPlace(mActivity, requireView().findViewById(R.id.img_avatar_frame),
            UserDao.userVipInfo()?.current?.avatar_frame
        )
        // The placeholder is picked from the user's gender, so a missing headimg still shows a
        // gender-matching default avatar.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(
            mActivity,
            requireView().findViewById(R.id.iv_user_avatar),
            mLoginUserInfo?.headimg,
            if (UserDao.isGirlByGender(mLoginUserInfo?.gender )) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
        )
        requireView().findViewById<TextView>(R.id.tv_user_name).text = mLoginUserInfo?.name
        // With no cached user the template prints the null userId as text, giving "ID:null".
        requireView().findViewById<TextView>(R.id.tv_user_id).text =
            "ID:${mLoginUserInfo?.userId}"
        // Any gender other than GENDER_MALE, including a null user, gets the girl icon.
        if (mLoginUserInfo?.gender ==UserConfig.GENDER_MALE){
            requireView().findViewById<ImageView>(com.syratro.android.R.id.iv_sex).setImageResource(R.mipmap.icon_mine_boy)
        }else requireView().findViewById<ImageView>(R.id.iv_sex).setImageResource(R.mipmap.icon_mine_girl)
        // The listener captures mLoginUserInfo from this initData call; each refresh installs a
        // new listener that replaces the old one.
        requireView().findViewById<ImageView>(R.id.iv_copy).setOnClickListener {
            if (copyText(context,mLoginUserInfo?.userId.toString())) {
                showCenterToast("复制成功")
            }
        }
        loadVipLevelAndBalance()
        socialSummary()
        // The live chat row is shown only when the loaded settings have isLive_chat set; a null
        // result leaves the row as it was.
        UserDao.loadUserSettings {
            if (null != it) {
                requireView().findViewById<LinearLayout>(R.id.ll_live_chat).visibility = if (it.isLive_chat) View.VISIBLE else View.GONE
            }
        }
    }

   /**
    * Fetches following, follower and visitor totals. For each, total_records goes into its count
    * view and a positive total_new shows as a badge, e.g. total_new 3 gives "+3", while 0 hides it
    * with INVISIBLE, which keeps its space so the row does not shift. onError is empty, so a
    * failed call leaves the previous numbers on screen.
    */
   fun socialSummary(){
       Api.getBaseModel().subscribe(mActivity,Api.getApiService().socialSummary(),object: ObserverResponseListener<BaseResponse<SocialSummaryBean>>{
           override fun onNext(t: BaseResponse<SocialSummaryBean>?) {
               if (t?.isOk()!!){
                   //关注人数
                   requireView().findViewById<TextView>(R.id.tv_follow_num).text=t.data.following.total_records.toString()
                   if (t.data.following.total_new>0){
                       requireView().findViewById<TextView>(R.id.tv_new_follow_num).text="+"+t.data.following.total_new
                       requireView().findViewById<TextView>(R.id.tv_new_follow_num).visibility=View.VISIBLE
                   }else{
                       requireView().findViewById<TextView>(R.id.tv_new_follow_num).visibility=View.INVISIBLE
                   }
                   //粉丝
                   requireView().findViewById<TextView>(R.id.tv_fans_num).text=t.data.follower.total_records.toString()
                   if (t.data.follower.total_new>0){
                       requireView().findViewById<TextView>(R.id.tv_new_fans_num).text="+"+t.data.follower.total_new
                       requireView().findViewById<TextView>(R.id.tv_new_fans_num).visibility=View.VISIBLE
                   }else{
                       requireView().findViewById<TextView>(R.id.tv_new_fans_num).visibility=View.INVISIBLE
                   }
                   requireView().findViewById<TextView>(R.id.tv_visitor_num).text=t.data.visitor.total_records.toString()
                   // Stored before the badge check so seenNum follows the server value even when
                   // it is 0.
                   seenNum=t.data.visitor.total_new
                   if (t.data.visitor.total_new>0){
                       requireView().findViewById<TextView>(R.id.tv_new_visitor_num).text="+"+t.data.visitor.total_new
                       requireView().findViewById<TextView>(R.id.tv_new_visitor_num).visibility=View.VISIBLE
                   }else{
                       requireView().findViewById<TextView>(R.id.tv_new_visitor_num).visibility=View.INVISIBLE
                   }
               }
           }

           override fun onError(e: ExceptionHandle.ResponeThrowable?) {
           }

       })
   }

    private fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mine)
            .setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))
        // The spinner is stopped at once rather than when the loads finish, since initData's
        // requests report nothing back to this listener.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mine).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mine).let {
                if (it != null) {
                    it.isRefreshing = false
                }
            }
            initData()
        }
    }

    /**
     * Each branch accepts several view ids that lead to the same screen; a null view or an
     * unlisted id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //设置
            R.id.iv_right_button, R.id.tv_user_info_setting -> SettingActivity.actionSetting(mActivity)

            //查看个人信息详细资料
            R.id.ll_user_info, R.id.tv_userinfo, R.id.img_avatar_frame -> PersonCenterActivity.actionPersonCenter(
                mActivity,
                UserDao.userId
            )
            //编辑个人信息按钮
            R.id.tv_edit_user_info, R.id.layout_person_modify -> ModifyUserActivity.actionModifyUser(mActivity)


            //个人认证信息
            R.id.ll_authentic_info, R.id.tv_boy_verify -> {
                // Nothing opens if no user is cached; a null birthday is sent as an empty string.
                val mUserInfo = UserDao.loginUserInfo()
                if (mUserInfo != null) {
                    val realName =
                        mUserInfo.name
                    val birthday =
                        mUserInfo.birthday ?: ""
                    EditAuthenticateActivity.actionAuthenticCate(
                        mActivity,
                        realName,
                        birthday,
                        1,
                        false
                    )
                }
            }
           //真实头像认证
           R.id.ll_head_info, R.id.tv_girl_verify -> {
               // Same call as the identity-info branch but with 0 instead of 1 as the fourth
               // argument.
               val mUserInfo = UserDao.loginUserInfo()
               if (mUserInfo != null) {
               val realName =
                   mUserInfo.name
               val birthday =
                   mUserInfo.birthday ?: ""
               EditAuthenticateActivity.actionAuthenticCate(
                   mActivity,
                   realName,
                   birthday,
                   0,
                   false
               )
           }
           }
            //个人VIP等级
            R.id.ll_vip_level, R.id.ll_vipcenter -> {
                // The event is logged before the VIP check, so it fires for both destinations.
                UmengEvent.eventVipCenter()
                //如果是VIP账号，显示贵族中心
                if (UserDao.isVip()) {
                    // return leaves onClick here so a VIP user opens only the noble center and
                    // never the VIP center.
                    NobleCenterActivity.actionNoble(mActivity)
                    return
                }
                VipCenterActivity.actionVipCenter(mActivity)

            }
            //个人中心用户钱包
            R.id.ll_user_wallet, R.id.ll_wallet -> {
                MineWalletActivity.actionWallet(mActivity)
            }
            //反馈
            R.id.ll_feedback, R.id.tv_reward_feedback -> FeedBackActivity.actionFeedBack(mActivity)

            //谁看过我
            R.id.ll_who_see_me, R.id.container3 ->{
                UmengEvent.eventWhoSeeMe()
                // The current unviewed count goes to the screen and is then cleared locally; the
                // badge view itself keeps its text until the next socialSummary.
                WhoSeeMeActivity.actionSeeMe(mActivity,seenNum)
                seenNum=0
            }
            //美颜设置
            R.id.ll_beautify_setting, R.id.ll_beauty_setting -> {
                // The screen opens only if the permission callback reports true, otherwise a toast
                // asks for the permission; the start is posted with runOnUiThread so it runs on
                // the main thread whichever thread delivers the callback.
                PermissionUtil.requestCall(mActivity){boolean->
                    if (boolean) {
                        mActivity.runOnUiThread{ BeautySettingActivity.actionStart(mActivity)}
                    } else {
                        showCenterToast( "您必须开启相关授权才能使用美颜设置")
                    }
                }
            }
            //我的关注
            R.id.ll_mine_care, R.id.container1 -> {
                // index 0 is passed for the following list; the fans branch opens the same
                // activity with index 1.
                val intent = Intent(context, MineFriendsActivity::class.java)
                intent.putExtra("index", 0)
                startActivity(intent)
            }
            //我的粉丝
            R.id.ll_mine_fans, R.id.container2 -> {
                val intent = Intent(context, MineFriendsActivity::class.java)
                intent.putExtra("index", 1)
                startActivity(intent)
            }
            //魅力中心展示设置
            R.id.ll_girl_charm, R.id.ll_charging_setting -> {
                ChargeSettingActivity.actionChargeSetting(mActivity)
            }

            //任务中心
            R.id.ll_task, R.id.ll_missioncenter -> {
                val url= "https://h5.app.example/pages/task/index"
                // Both web entries open BaseWebActivity with a fixed page address and no user
                // parameters added here.
                BaseWebActivity.actionWebView(mActivity,url)
            }
            //邀请好友
            R.id.ll_share_friends, R.id.ll_invitation -> {
                val url= "https://h5.app.example/pages/invite/index"
                BaseWebActivity.actionWebView(mActivity,url)
            }

            R.id.ll_customer_service, R.id.tv_online_kefu ->{
                // context!! requires the fragment to be attached when the click is handled.
                showPopup(context!!, CustomerPopup(context!!), true).toggle()
            }
            //视频自助
            R.id.ll_live_chat ->{
                // Same permission pattern as the beauty setting: start on the UI thread when
                // granted, toast when refused.
                PermissionUtil.requestCall(mActivity){boolean->
                    if (boolean) {
                        mActivity.runOnUiThread{ LiveChatBroadcasterActivity.action()}
                    } else {
                        showCenterToast( "您必须开启相关授权才能使用视频聊")
                    }
                }
            }

        }
    }


    /**
     * Sends the given flag map to the server; both callbacks are empty, so neither the result nor
     * an error changes the UI.
     */
    private fun updateUserSetting(params: HashMap<String, Boolean>) {
        Api.getBaseModel().subscribe(mActivity,Api.getApiService().updateUserSetting(params),object:
        ObserverResponseListener<BaseResponse<Any>>{
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }

            override fun onNext(t: BaseResponse<Any>?) {

            }

        })
    }

    //获取用户等级和用户的余额
    private fun loadVipLevelAndBalance(){
       // Both requests are built up front; concat subscribes to balance only after level
       // completes, so the VIP info is handled before the balance.
       val level:Observable<BaseResponse<UserVipInfo>>  = Api.getApiService().loadUserLevel(UserDao.userId)
       val balance:Observable<BaseResponse<UserInfo.BalanceBean>> = Api.getApiService().loadUserBalance()
        Api.getBaseModel().subscribe(mActivity,Observable.concat(level,balance),object:
        ObserverResponseListener<BaseResponse<Any>>{
            // Both responses arrive in one listener typed as BaseResponse<Any>; the when picks the
            // branch by the runtime type of data, and a response that is not ok or has null data
            // is skipped.
            override fun onNext(t: BaseResponse<Any>) {
              if (t.isOk()&&t.data!=null){
                  when(t.data){
                      is UserVipInfo->{
                          // The VIP info is stored in UserDao.userVipLevel as a JSON string, not
                          // as an object.
                          UserDao.userVipLevel = GsonUtils.toJson(t.data)
                          handleRechargeVip()
                      }
                      is UserInfo.BalanceBean->{
                          val userInfo= UserDao.loginUserInfo()
                          val balanceBean=t.data as UserInfo.BalanceBean
                          // Writes the new balance into the object returned by loginUserInfo;
                          // nothing is written if no user is cached.
                          userInfo?.apply {
                              this.balance=balanceBean.balance
                          }
                          balanceBean.balance
                      }
                  }
              }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }

        },true,false)
    }
    private fun handleRechargeVip(){
    }
    /**
     * 微信支付成功后的刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        // Only a successful payment reloads VIP level and balance; events with status false are
        // ignored.
        if (event.status){
            loadVipLevelAndBalance()
        }
    }


    /**
     * 更新了用户的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserInfo(event: EventUpdateUserInfo) {
        // Repaints only the avatar and name; the verify prompt is hidden once verify equals
        // VERIFY_STATUS_APPROVED and is never shown again by this handler.
        if (event.update){
            val mLoginUserInfo = UserDao.loginUserInfo()
            ImageLoaderUtil.loadCircleImgWithPlaceholder(
                    mActivity,
                    requireView().findViewById(R.id.iv_user_avatar),
                    mLoginUserInfo?.headimg,
                    if (UserDao.isGirlByGender(mLoginUserInfo?.gender )) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
            )
            requireView().findViewById<TextView>(R.id.tv_user_name).text = mLoginUserInfo?.name
            if (mLoginUserInfo?.verify==UserConfig.VERIFY_STATUS_APPROVED){
                requireView().findViewById<TextView>(R.id.tv_girl_verify).visibility = View.GONE
            }
        }
    }


    /**
     * Reloads all header data each time the fragment becomes visible again; becoming hidden does
     * nothing beyond the superclass call.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Returning true asks BaseMineFragment for event-bus use, which onWxPaySuccess and
     * updateUserInfo depend on to receive their events.
     */
    override fun useEventBus(): Boolean {
        return true
    }

}
