package com.syratro.android.ui.adapter.message

/** My fans. */
class FansAdapter : FriendAdapter()
