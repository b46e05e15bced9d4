package com.syratro.android.entity.wallet.withdraw

/**
 * Result of finance/withdraw/plan. Nothing reads its fields.
 */
class WithdrawInfo
