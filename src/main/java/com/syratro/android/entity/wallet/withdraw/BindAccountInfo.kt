package com.syratro.android.entity.wallet.withdraw

/**
 * Result of finance/payway/list. Nothing reads its fields.
 */
class BindAccountInfo
