/*
 * Named status codes: success is 0, while 401 marks an expired token and 404 means no data.
 */
package com.syratro.android.model.api

/**
 * 网络状态码
 */
object HttpCode {
    const val HTTP_SUCCESS = 0
    const val HTTP_FREE_MESSAGE_USE_UP = 95001
    const val HTTP_NO_DATA = 404
    const val HTTP_TOKEN_EXPIRED = 401
    const val HTTP_COIN_CODE = 90001
    const val HTTP_EXP_CODE = 90011
    const val HTTP_VIP_CODE = 10130
}
