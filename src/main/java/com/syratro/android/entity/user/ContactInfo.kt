package com.syratro.android.entity.user

//用户联系方式
data class ContactInfo(
        var weixin: String,
        var qq: String
)
