/*
 * Wraps one non-null MessageInfo, and equality follows that type's own equals.
 */
package com.syratro.android.entity.event

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

data class EventRefreshMsg(var messageInfo: MessageInfo)
