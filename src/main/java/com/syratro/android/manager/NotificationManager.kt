/*
 * Builds and posts app notifications through per-channel configurations, with incoming-call alerts
 * as the one channel created here. The singleton turns a title, text, intent and optional custom
 * view into a platform notification via getNotification, then hands it to a ChannelConfig. The
 * ChannelConfig posts it under a random id and keeps it in a queue so it can cancel older ones
 * later. On API 26 and up each ChannelConfig owns a NotificationChannel that must be registered
 * with the system before posting, which createCallChannel does for the call channel.
 * CallChannelConfig keeps one call notification at a time and holds the caller's intent behind a
 * MainActivity tap target until sendPendingIntent forwards it to CallActivity. It clears itself
 * when an EventBus call-cancel event arrives.
 */
package com.syratro.android.manager

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.agora.rtm.RtmConstant
import com.syratro.android.entity.CallUserInfo
import com.syratro.android.entity.event.EventRtmCall
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.call.CallActivity
import com.syratro.android.utils.getKtString
import java.util.LinkedList
import java.util.Queue
import java.util.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 通知管理者
 */
class NotificationManager private constructor() {

    companion object {

        // 最大通知条数
        private val CHANNEL_MAX_NOTIFICATION_SIZE = 5

        /**
         * Synchronized lazy init, so the singleton is built once even when first touched from
         * several threads.
         */
        val instance: NotificationManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NotificationManager()
        }

        /**
         * The first read builds the singleton through instance, then the call channel. On API 26+
         * that also registers the channel with the system, and CallChannelConfig's init subscribes
         * it to EventBus.
         */
        val CHANNEL_CALL = instance.createCallChannel() // 来电

        val application: BaseApplication
            get() = BaseApplication.getInstance()

        /**
         * Looked up afresh on each read; channel registration and lookup need the platform class
         * rather than the compat wrapper.
         */
        private val notificationManager: android.app.NotificationManager
            get() = application.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

        private val notificationManagerCompat: NotificationManagerCompat
            get() = NotificationManagerCompat.from(application)
    }

    /**
     * 获取通知类
     */
    private fun getNotification(
        title: String,
        content: String,
        intent: Intent,
        channel: ChannelConfig,
        contentView: RemoteViews? = null
    ): Notification {

        // The PendingIntent uses request code 0 and flag 0. The given intent first passes through
        // the channel's wrapIntent, so a channel can swap the tap target, as CallChannelConfig
        // does. Each read of largeIcon decodes the bitmap again, and a zero resource yields null.
        val builder = NotificationCompat.Builder(application)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(
                PendingIntent.getActivity(
                    application,
                    0,
                    channel.wrapIntent(intent),
                    0
                )
            ).setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(channel.priority)
            .setAutoCancel(channel.autoCancel)
            .setLargeIcon(channel.largeIcon)

        if (channel.largeIcon != null) {
            builder.setLargeIcon(channel.largeIcon)
        }
        if (contentView != null) {
            if (Build.VERSION.SDK_INT < 16) {
                builder.setContent(contentView)
            }
            builder.setCustomContentView(contentView)
        }

        // From API 26 a notification needs a channel id to be shown, so the channel made in
        // ChannelConfig's init is required here. Below 26 channel is null and is not read.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(channel.channel!!.id)
        }

        // Wrapped in the inner Notification, which draws the random id later used for cancelling.
        val notification = builder.build()
        return Notification(notification)
    }

    /**
     * 取消通知
     * @param n 通知
     */
    fun cancel(n: Notification) {
        // Removes the posted notification by its id; ChannelConfig calls this after polling the
        // entry out of its queue.
        NotificationManagerCompat.from(application).cancel(n.id)
    }

    /**
     * 发送通知
     * @param title 标题
     * @param content 内容
     * @param channel 需要发布通知的 channel
     * @param contentView RemoteView
     */
    fun notify(
        title: String,
        content: String,
        intent: Intent,
        channel: ChannelConfig,
        contentView: RemoteViews? = null
    ) {
        // Builds first and then posts, so wrapIntent has already run by the time the channel's
        // notify is reached.
        channel.notify(
            getNotification(
                title,
                content,
                intent,
                channel,
                contentView
            )
        )
    }

    /**
     * 通知来电
     */
    fun notifyCall(
        callUserInfo: CallUserInfo,
        callType: CallManager.CallType,
        intent: Intent
    ) {

        // Fills the invite string's placeholder with the video or voice label, chosen by
        // callType.isVideo.
        val subTitle = String.format(
            getKtString(R.string.invite_chat),
            getKtString(if (callType.isVideo) R.string.string_video else R.string.string_voice)
        )

        // Custom call layout: caller nick name, the invite line, a video or audio call icon and
        // the dark launcher icon.
        val remoteView = RemoteViews(application.packageName, R.layout.layout_notification_call)
        remoteView.setTextViewText(R.id.tv_user_nickname, callUserInfo.nick_name)
        remoteView.setTextViewText(R.id.tv_call_type,subTitle)
        remoteView.setImageViewResource(
            R.id.iv_call_icon,
            if (callType.isVideo) R.mipmap.icon_video_call else R.mipmap.icon_audio_call
        )
        remoteView.setImageViewResource(
            R.id.iv_launcher,
            R.mipmap.ic_launcher_dark
        )
        // Posts on the call channel, so any earlier call notification is cleared first. The tap
        // opens MainActivity while intent is kept for sendPendingIntent.
        notify(callUserInfo.nick_name, subTitle, intent, CHANNEL_CALL, remoteView)
    }

    /**
     * 是否允许弹出悬浮通知
     */
    fun isGrantHangPermission(channel: ChannelConfig): Boolean {
        return channel.isGrantPermission()
    }

    private fun createCallChannel(): CallChannelConfig {
        // High importance from API 24, low below it. Also sets a large phone icon, high priority
        // and no auto-cancel, so the call notification stays until code cancels it.
        val callChannel = CallChannelConfig(
            "MIDA_CALL", getKtString(R.string.call_invitation_notification),
            if (Build.VERSION.SDK_INT >= 24) NotificationManagerCompat.IMPORTANCE_HIGH else NotificationManagerCompat.IMPORTANCE_LOW,
            R.mipmap.img_phone_icon,
            NotificationCompat.PRIORITY_HIGH,
            false
        )
        // Registration must precede posting on API 26+; registering the same id again does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(callChannel.channel!!)
        }
        return callChannel
    }

    /**
     * Per-channel settings plus the queue of notifications posted through it; inner, so it reaches
     * the outer cancel and the companion's services.
     */
    open inner class ChannelConfig(
        private val channelId: String,
        private val channelName: String,
        private val importance: Int,
        private val largeIconInt: Int,
        val priority: Int,
        val autoCancel: Boolean
    ) {

        // 已发送的通知队列
        protected val mNotificationList: Queue<Notification> = LinkedList()
        /**
         * Stays null below API 26, where channels do not exist.
         */
        private var mChannel: NotificationChannel? = null

        var contentView: RemoteViews? = null

        val largeIcon: Bitmap?
            get() = if (largeIconInt > 0) BitmapFactory.decodeResource(
                application.resources,
                largeIconInt
            ) else null

        val channel: NotificationChannel?
            get() = mChannel

        /**
         * True while any posted notification is still tracked; entries leave only by eviction or
         * cancelAllNoifications, not when the user dismisses one.
         */
        val hasPendingNotifications: Boolean
            get() = mNotificationList.size > 0

        init {
            if (Build.VERSION.SDK_INT >= 26) {
                mChannel = createChannel()
            }
        }

        private fun createChannel(): NotificationChannel {
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.enableVibration(true)
            channel.lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
            return channel
        }

        /**
         * Evicts before posting: with five queued, a sixth call polls and cancels the oldest,
         * posts the new one and leaves five queued.
         */
        open fun notify(n: Notification) {
            while (mNotificationList.size >= CHANNEL_MAX_NOTIFICATION_SIZE) {
                this@NotificationManager.cancel(mNotificationList.poll()!!)
            }
            n.notify(this)
            mNotificationList.offer(n)
        }


        /**
         * Cancels every tracked notification, oldest first, and empties the queue.
         */
        open fun cancelAllNoifications() {
            if (mNotificationList.size > 0) {
                while (mNotificationList.size > 0) {
                    this@NotificationManager.cancel(mNotificationList.poll()!!)
                }
            }
        }

        /**
         * 包装点击通知时打开的 Intent
         */
        open fun wrapIntent(intent: Intent): Intent {
            // By default the caller's intent stays the tap target.
            return intent
        }

        /**
         * 是否有允许权限
         */
        fun isGrantPermission(): Boolean {
            // On API 26+ this reads the channel's current importance from the system, which the
            // user can change, and is true only at IMPORTANCE_HIGH. Below 26 it only checks that
            // the app's notifications are enabled.
            if (Build.VERSION.SDK_INT >= 26) {
                val channel = notificationManager.getNotificationChannel(channel?.id)
                return channel.importance == NotificationManagerCompat.IMPORTANCE_HIGH
            } else {
                return notificationManagerCompat.areNotificationsEnabled()
            }
        }

        /**
         * 跳转至相应的通知设置界面
         */

        fun gotoNotificationSetting() {
            // Opens the channel's own settings page on API 26+, or the app's notification page
            // below it.
            try {
                val action = if (Build.VERSION.SDK_INT >= 26)
                    Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
                else
                    Settings.ACTION_APP_NOTIFICATION_SETTINGS
                val intent = Intent(action)

                if (Build.VERSION.SDK_INT >= 26) {
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, application.packageName)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel?.id)
                } else {
                    // Plain-string extras are used for older settings screens, where the API 26
                    // constants don't apply.
                    intent.putExtra("app_package", application.packageName)
                    intent.putExtra("app_uid", application.applicationInfo.uid)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ActivityUtils.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", application.packageName, null)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ActivityUtils.startActivity(intent)
            }

        }
    }

    /**
     * Call channel: tracks one notification at a time and holds the caller's intent until
     * sendPendingIntent asks for it.
     */
    inner class CallChannelConfig(
        channelId: String, channelName: String, importance: Int,
        largeIcon: Int, priority: Int, autoCancel: Boolean
    ) :
        ChannelConfig(channelId, channelName, importance, largeIcon, priority, autoCancel) {

        /**
         * Intent from the last call notification, kept until sendPendingIntent or a cancel clears
         * it.
         */
        private var pendingIntent: Intent? = null

        var callType = CallManager.CallType.VIDEO

        val hasPendingIntent: Boolean
            get() = pendingIntent != null

        init {
            // Each CallChannelConfig receives call events for as long as it lives; the companion
            // builds only one.
            EventBus.getDefault().register(this)
            initContentView()
        }

        private fun initContentView() {
            contentView = RemoteViews(application.packageName, R.layout.layout_notification_call)
        }

        /**
         * Unlike the base, drops every earlier notification, not only those over the cap, so at
         * most one call notification is tracked.
         */
        override fun notify(n: Notification) {
            // Calls the base version on purpose: the override would clear pendingIntent, which
            // getNotification set through wrapIntent just before this.
            super.cancelAllNoifications()
            n.notify(this)
            mNotificationList.offer(n)
        }

        /**
         * Keeps the real target and returns a MainActivity intent instead, so a tap lands in
         * MainActivity, which can then call sendPendingIntent.
         */
        override fun wrapIntent(intent: Intent): Intent {
            this.pendingIntent = intent
            return Intent(application, MainActivity::class.java)
        }

        /**
         * 发送至 callActivity
         */
        fun sendPendingIntent() {
            // Forwards the stored intent once, then clears it, so a second call forwards nothing.
            if (this.pendingIntent != null) {
                CallActivity.actionIntent(this.pendingIntent!!)
                this.pendingIntent = null
            }
            // Removes the call notification whether or not an intent was waiting.
            cancelAllNoifications()
        }

        /**
         * Also forgets the stored intent, so no stale call can be forwarded after its notification
         * is gone.
         */
        override fun cancelAllNoifications() {
            super.cancelAllNoifications()
            this.pendingIntent = null
        }

        /**
         * Delivered on the main thread; only the remote-cancel event type is acted on.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onRtmCallEvent(event: EventRtmCall) {
            // 关闭来电通知
            if (event.type == RtmConstant.onRemoteInvitationCanceled) {
                // In the background the call is hung up here; in the foreground only the
                // notification and stored intent are cleared.
                if (!AppUtils.isAppForeground()) { // 如果程序不在前台 则挂断电话
                    CallManager.hangUp()
                }
                cancelAllNoifications()
            }
        }
    }


    /**
     * Pairs a built platform notification with the id used to post and cancel it.
     */
    inner class Notification(val notification: android.app.Notification) {
        /**
         * Random id from 0 up to but not including 2100000000, drawn once per instance; posting it
         * again replaces the same notification.
         */
        var id: Int = Random().nextInt(2100000000)
        fun notify(channel: ChannelConfig) {
            notificationManagerCompat.notify(id, notification)
        }

        fun cancel() {
            notificationManagerCompat.cancel(id)
        }
    }
}
