package com.syratro.android.entity

import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.home.AnchorGiftInfo
import com.syratro.android.entity.user.RatingRecordInfo

/**
 * The gift page and the rating page of a profile, joined into one result.
 */
data class CommonUserInfo(
    val userGiftBase: BaseResponse<BasePageResponse<AnchorGiftInfo>>,
    val userRatingBase: BaseResponse<BasePageResponse<RatingRecordInfo>>
)
