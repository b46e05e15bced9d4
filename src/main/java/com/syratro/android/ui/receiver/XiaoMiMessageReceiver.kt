/*
 * Receives Xiaomi push callbacks, logs each one, and records message content, targets and command
 * results in instance fields. The three message callbacks share the same steps: store the content,
 * then the first non-empty value among topic, alias and user account. Both command callbacks read
 * up to two arguments and change fields only when the result code is zero. The registration
 * callback also forwards a non-null registration id to iMPushToken. mRegId is the only field read
 * back here; all the others are only written.
 */
package com.syratro.android.ui.receiver

import android.content.Context
import android.text.TextUtils
import com.syratro.android.utils.LogUtil
import com.syratro.android.utils.iMPushToken
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * 小米推送
 */
class XiaoMiMessageReceiver : PushMessageReceiver() {

    private var mRegId: String? = null
    private val mResultCode: Long = -1
    private var mReason: String? = null
    private var mCommand: String? = null
    private var mMessage: String? = null
    private var mTopic: String? = null
    private var mAlias: String? = null
    private var mUserAccount: String? = null
    private var mStartTime: String? = null
    private var mEndTime: String? = null

    override fun onReceivePassThroughMessage(
        context: Context?,
        message: MiPushMessage
    ) {
        LogUtil.e("小米推送", "onReceivePassThroughMessage")
        mMessage = message.content
        // Checks topic, then alias, then user account, and stores only the first non-empty one.
        // The other fields keep their earlier values.
        if (!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            mUserAccount = message.userAccount
        }
    }

    override fun onNotificationMessageClicked(
        context: Context?,
        message: MiPushMessage
    ) {
        LogUtil.e("小米推送", "onNotificationMessageClicked")
        mMessage = message.content
        // Same order as in onReceivePassThroughMessage: topic, then alias, then user account.
        if (!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            mUserAccount = message.userAccount
        }
    }

    override fun onNotificationMessageArrived(
        context: Context?,
        message: MiPushMessage
    ) {
        LogUtil.e("小米推送", "onNotificationMessageArrived")
        mMessage = message.content
        // Same order again, so all three message callbacks update the fields identically.
        if (!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            mUserAccount = message.userAccount
        }
    }

    override fun onCommandResult(
        context: Context?,
        message: MiPushCommandMessage
    ) {
        LogUtil.e("小米推送", "onCommandResult")
        val command = message.command
        val arguments: List<String>? = message.commandArguments
        // Gives null when the list is null or empty. For example, ["abc"] gives cmdArg1 "abc" and
        // cmdArg2 null.
        val cmdArg1: String? = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2: String? =
            if (arguments != null && arguments.size > 1) arguments[1] else null
        // Commands are matched by exact string. An unmatched command or a nonzero result code
        // leaves every field unchanged.
        if ("register" == command) {
            if (message.resultCode.toInt() == 0) {
                mRegId = cmdArg1
            }
        } else if ("set-alias" == command) {
            if (message.resultCode.toInt() == 0) {
                mAlias = cmdArg1
            }
        } else if ("unset-alias" == command) {
            if (message.resultCode.toInt() == 0) {
                mAlias = cmdArg1
            }
        } else if ("subscribe-topic" == command) {
            if (message.resultCode.toInt() == 0) {
                mTopic = cmdArg1
            }
        } else if ("unsubscibe-topic" == command) {
            if (message.resultCode.toInt() == 0) {
                mTopic = cmdArg1
            }
        } else if ("accept-time" == command) {
            // accept-time is the only branch that uses both arguments, taking the first as the
            // start and the second as the end.
            if (message.resultCode.toInt() == 0) {
                mStartTime = cmdArg1
                mEndTime = cmdArg2
            }
        }
    }

    override fun onReceiveRegisterResult(
        context: Context?,
        message: MiPushCommandMessage
    ) {
        val command = message.command
        val arguments = message.commandArguments
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        // Logged before the command and result checks, so a null or failed registration is logged
        // too.
        LogUtil.e("小米regId", cmdArg1)
        if ("register" == command) {
            if (message.resultCode.toInt() == 0) {
                mRegId = cmdArg1
                // iMPushToken takes a non-null String, so the call is skipped when registration
                // returned no argument; the fixed 13260 is passed as its first argument.
                if (mRegId != null) {
                    iMPushToken(13260, mRegId!!)
                }
            }
        }
    }
}
