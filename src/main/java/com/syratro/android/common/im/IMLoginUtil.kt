/*
 * Sets up Tencent TUIKit and logs the current user into IM. initTencentIMSdk configures and
 * initialises TUIKit, and loginIm relies on that. loginIm fetches IM credentials from the API for
 * the channel id, stores the IM user id in UserDao and logs into TUIKit. On success it runs the
 * callback and pushes the nickname, avatar and gender to the IM profile. An API error or a TUIKit
 * login error retries the whole flow after 1000 ms, with no limit on attempts.
 */
package com.syratro.android.common.im

import android.annotation.SuppressLint
import android.content.Context
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.UserImInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.getChannelId
import com.syratro.android.utils.logd
import com.syratro.android.utils.modifyImUserInfo
import com.syratro.android.utils.postDelayed
import com.syratro.android.utils.progress.ObserverResponseListener
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig
import com.tencent.qcloud.tim.uikit.config.GeneralConfig

object IMLoginUtil {
    private const val TAG  = "IMLoginUtil"

    // 腾讯IM SDK AppID
    private const val IM_SDK_APP_ID = 0

     fun loginIm(context: Context,callBack:()->Unit) {
        logd(TAG,"loginIm")
        Api.getBaseModel().subscribe(
            context, Api.getApiService().loadImLaunch(getChannelId(context)),object : ObserverResponseListener<BaseResponse<UserImInfo>?> {
                @SuppressLint("LongLogTag")
                override fun onNext(t: BaseResponse<UserImInfo>?) {
                    logd(TAG,"loginIm.onNext")
                    // A non-OK response or null data ends here silently, with no retry and no
                    // callback.
                    if (t?.isOk == true&&t.data!=null) {
                        val info = t.data
                        UserDao.userImId = info.user_id
                        UserDao.userImId = info.user_id
                        TUIKit.login(info.user_id, info.sign,object : IUIKitCallBack{
                            override fun onSuccess(data: Any?) {
                                logd(TAG,"IM登录成功")
                                // The callback fires before the profile sync, and the sync result
                                // is not awaited.
                                callBack()
                                val user = UserDao.loginUserInfo()
                                if (user != null) {
                                    // 同步昵称、头像、性别（2 女，1 男）到IM资料
                                    val param =  hashMapOf<String, Any>().also {
                                        it["Tag_Profile_IM_Nick"] = user.name
                                        it["Tag_Profile_IM_Image"] = user.headimg
                                        // Uses the profile's gender codes: 2 for female and 1 for
                                        // male.
                                        it["Tag_Profile_IM_Gender"] = if (UserDao.isGirlByGender(user.gender)) 2 else 1
                                    }
                                    modifyImUserInfo(param)
                                }
                            }

                            @SuppressLint("LongLogTag")
                            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                                logd(TAG,"IM登录失败="+errCode+"  "+errMsg)
                                // The retry starts again from the API request, so a fresh sign is
                                // fetched each time.
                                postDelayed({ loginIm(context,callBack) },1000)
                            }
                        })
                    }
                }

                @SuppressLint("LongLogTag")
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    logd(TAG,"loginIm.onError")
                    postDelayed({ loginIm(context,callBack) },1000)
                }
            })

    }

    /**
     * 腾讯IMSDK,UIKit初始化
     * @param context Context
     */
     fun initTencentIMSdk(context: Context) {
        val configs = TUIKit.getConfigs()
        // Replaces any SDK config already held by TUIKit with a default one.
        configs.sdkConfig = V2TIMSDKConfig()
        configs.customFaceConfig = CustomFaceConfig()
        val generalConfig = GeneralConfig()
        // Hides read receipts and caps the video recording time at 15.
        generalConfig.isShowRead = false
        generalConfig.videoRecordMaxTime = 15
        configs.generalConfig = generalConfig
        TUIKit.init(context, IM_SDK_APP_ID, configs)
    }
}
