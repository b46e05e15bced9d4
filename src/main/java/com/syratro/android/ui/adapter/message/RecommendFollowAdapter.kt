package com.syratro.android.ui.adapter.message

/** Recommended users to follow. */
class RecommendFollowAdapter : FriendAdapter()
