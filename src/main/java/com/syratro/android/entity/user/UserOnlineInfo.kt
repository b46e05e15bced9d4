/*
 * Holds nullable user id, nickname, avatar and mount fields.
 */
package com.syratro.android.entity.user

data class UserOnlineInfo(
    var user_id:Int?,
    var nick_name:String?,
    var avatar:String?,
    var mount:String?
)
