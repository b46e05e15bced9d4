/*
 * Wraps the Flyme app-center SDK for login and payment, plus one server call that refreshes the
 * user's VIP level. Login starts in invokeSdkToLogin. The resulting activity result has to be
 * routed through onOauthActivityResult, which lets the SDK consume it and then runs login again.
 * invokeSdkToPay maps a MeiZuPayInfo onto the SDK's PayInfo and reports the outcome through a
 * callback. Every SDK call goes through the nullable MzAppCenterPlatform singleton, so when it is
 * null the call is silently skipped and no callback fires.
 */
package com.syratro.android.common.pay

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.meizu.mstore.sdk.MzAppCenterPlatform
import com.meizu.mstore.sdk.account.ILoginResultListener
import com.meizu.mstore.sdk.pay.IPayResultListener
import com.meizu.mstore.sdk.pay.PayInfo
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.RomUtils
import com.syratro.android.utils.getChannelId
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.loge
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.progress.ObserverResponseListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils

object MzAppCenterPlatformManager {

    fun onOauthActivityResult(mActivity: Activity?, requestCode: Int, resultCode: Int, data: Intent?, callBack: (Boolean) -> Unit) {
        // The login is retried only when the SDK recognises and accepts the result, using the same
        // requestCode it was given. In the other branch the failure is only logged and callBack is
        // not invoked.
        if (MzAppCenterPlatform.getInstance()?.onActivityResult(requestCode, resultCode, data) == true) {
            invokeSdkToLogin(mActivity, requestCode, callBack)
        } else {
            loge("× Flyme 账户授权失败，用户不同意")
        }
    }


    /**
     * Default request code for the SDK login; onOauthActivityResult forwards whatever requestCode
     * it receives rather than this constant.
     */
    const val PAY_REQUEST_CODE = 1001

    fun invokeSdkToLogin(mActivity: Activity?, requestCode: Int = PAY_REQUEST_CODE, callBack: (Boolean) -> Unit) {
        // With a null activity nothing runs and callBack is never called.
        mActivity?.let {
            MzAppCenterPlatform.getInstance()?.login(requestCode, mActivity, object : ILoginResultListener {
                override fun onError(code: Int, message: String?) {
                    loge("× 登录失败，code = [" + code + "], message = [" + message + "]")
                    callBack.invoke(false)
                }

                override fun onLoginSuccess() {
                    loge("√ 登录成功，已经获取到 token，开始下预付单")
                    callBack.invoke(true)
                }
            })
        }
    }

    /**
     * 调用 Flyme 的支付接口进行支付
     */
    fun invokeSdkToPay(mActivity: Activity, mPayInfo: MeiZuPayInfo, callBack: (isSuccess: Boolean, errorCode: Int, errorMsg: String) -> Unit) {
        //调用Flyme基础服务 payV2 接口发起支付请求

        val builder = PayInfo.Builder(
                mPayInfo.createTime,
                mPayInfo.tradeNo,
                mPayInfo.productId,
                mPayInfo.productName,
                mPayInfo.productBody,
                mPayInfo.productUnit,
                mPayInfo.buyAmount,
                mPayInfo.perPrice,
                mPayInfo.totalFee,
                mPayInfo.notifyUrl
        )

        // An empty attach, which is the MeiZuPayInfo default, leaves the field unset on the
        // builder rather than sending an empty value.
        if (!TextUtils.isEmpty(mPayInfo.attach)) {
            builder.setAttach(mPayInfo.attach)
        }

        // The callback contract is as follows: success passes errorCode -1 with the localized
        // success text, and failure passes the SDK's own code and message after showing that
        // message as a toast.
        MzAppCenterPlatform.getInstance()?.payV2(mActivity, builder.build(),
                object : IPayResultListener {
                    override fun onSuccess() {
                        loge("√ 支付成功")
                        callBack.invoke(true, -1, getKtString(R.string.pay_success))
                    }

                    override fun onFailed(code: Int, message: String) {
                        loge("× 支付失败，请根据 code 引导用户")
                        showCenterToast(message)
                        callBack.invoke(false, code, message)
                    }
                })
    }

    /**
     * 调用 App 服务器拉取用户会员等级
     */
    fun loadUserVipLevel(mActivity: Activity) {
        // The level is fetched for the user id currently held in UserDao.
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadUserLevel(UserDao.userId),
                object : ObserverResponseListener<BaseResponse<UserVipInfo>> {
                    override fun onNext(t: BaseResponse<UserVipInfo>) {
                        // Both an ok status and non-null data are required. On success the level
                        // is stored as a JSON string, and the top activity is closed unless it is
                        // MainActivity.
                        if (t.isOk() && t.data != null) {
                            UserDao.userVipLevel = GsonUtils.toJson(t.data)
                            if (ActivityUtils.getTopActivity() !is MainActivity) {
                                ActivityUtils.getTopActivity().finish()
                            }
                        } else {
                            showCenterToast(t.message)
                        }
                    }

                    // Transport or parsing errors show a generic recharge-failure toast, whereas a
                    // server-side rejection shows the server's own message.
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        showCenterToast(getKtString(R.string.pay_recharge_failure))
                    }
                })
    }

    fun onMzDestroy() {
        try {
            // Teardown exceptions are only printed, so a destroy path calling this is never
            // interrupted.
            MzAppCenterPlatform.getInstance()?.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isMeiZuChannel(): Boolean {
        // 仅魅族渠道且运行在 Flyme 系统上时返回 true
        val instance = BaseApplication.getInstance()
        // The comparison is exact and case-sensitive, so a channel id such as "meizu" returns
        // false even on Flyme.
        val channelId = getChannelId(instance)
        loge("MzApp: channelId=$channelId ====>Meizu")
        loge("MzApp:" + (channelId == "Meizu"))
        return channelId == "Meizu" && RomUtils.isFlyme()
    }
}
