package com.syratro.android.ui.adapter.message

/** The users I follow. */
class FollowAdapter : FriendAdapter()
