package com.syratro.android.entity.speed

/**
 * Result of callme/order/current. Nothing reads its fields.
 */
class ChatOrderInfo
