/*
 * Handles the logout server reply. On an ok reply it clears the user's token and IM id, wipes
 * LitePal data, opens the one-key login screen and finishes all activities; errors only show a
 * toast.
 */
package com.syratro.android.model.user

import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.base.BaseResponse
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast

class LoginOutListener : ObserverResponseListener<BaseResponse<Any>> {
    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
        showCenterToast(e?.localizedMessage)
    }

    override fun onNext(t: BaseResponse<Any>) {
        // A reply that is not ok leaves the session as it is and shows nothing.
        if (t.isOk()) {
            UserDao.userToken = null
            UserDao.userImId = null
            LitePalUtils.clear()
            OneKeyLoginActivity.actionOneKeyLogin()
            ActivityUtils.finishAllActivities()
        }
    }
}
