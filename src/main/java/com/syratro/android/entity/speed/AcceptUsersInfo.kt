package com.syratro.android.entity.speed

/**
 * Result of callme/order/accept_users. Nothing reads its fields.
 */
class AcceptUsersInfo
