/*
 * Clears the stored RTM token and uid when invoked with true; false leaves them unchanged.
 */
package com.syratro.android.model.user

internal object ExitLoginCallback : (Boolean) -> Unit {

    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) {
            UserDao.rtmToken = ""
            UserDao.rtmUid = ""
        }
    }
}
