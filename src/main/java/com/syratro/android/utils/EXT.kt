/*
 * Top-level helpers that the app's screens call directly: logging tagged with the current user id,
 * RxJava timers and polling, image compression and picking, permission requests, toasts, XPopup
 * dialogs, overlay animations, IM SDK calls, request signing and RecyclerView scrolling. None of
 * these functions keeps state of its own. Shared state lives in UserDao, in the BaseApplication
 * singleton (whose showView/hideView attach and detach overlay views) and in the default
 * ToastUtils maker, whose gravity each toast helper sets before showing. The timer helpers return
 * a Disposable, and the caller must keep it and dispose it, because nothing here stops them. Most
 * popup helpers toggle their popup at once, while showPopup only builds one and showLoadingPopup
 * returns the shown popup so it can be dismissed later.
 */
package com.syratro.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.config.BoxingCropOption
import com.bilibili.boxing.utils.BoxingFileHelper
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.internal.LinkedTreeMap
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.meituan.android.walle.WalleChannelReader
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.BaseApplication
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.dynamic.DynamicInfo
import com.syratro.android.entity.event.EventRechargeShow
import com.syratro.android.entity.event.EventRefreshMsg
import com.syratro.android.entity.event.EventSign
import com.syratro.android.entity.launch.UpdateInfo
import com.syratro.android.entity.location.CityInfo
import com.syratro.android.entity.push.GiftPushInfo
import com.syratro.android.entity.push.UserOnlineInfo
import com.syratro.android.entity.push.VipUpdateInfo
import com.syratro.android.entity.speed.SpeedSuccessData
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.EditAuthenticateActivity
import com.syratro.android.ui.listener.BaseDownloaderListener
import com.syratro.android.ui.listener.BasePopupCallback
import com.syratro.android.ui.popup.AddressSelectPopup
import com.syratro.android.ui.popup.FloatPermissionPopup
import com.syratro.android.ui.popup.GiftPopup
import com.syratro.android.ui.popup.GoldCoinChargePopup
import com.syratro.android.ui.popup.LoadingPopup
import com.syratro.android.ui.popup.NobleChargePopup
import com.syratro.android.ui.popup.SharePopup
import com.syratro.android.ui.popup.SpeedFailedPopup
import com.syratro.android.ui.popup.UpdateAppPopup
import com.syratro.android.ui.popup.VipUpdateTipPopup
import com.syratro.android.ui.popup.base.BaseBottomPopup
import com.syratro.android.ui.popup.base.BaseConfirmPopup
import com.syratro.android.ui.popup.base.BaseDeleteConfirmPopup
import com.syratro.android.utils.progress.ObserverResponseListener
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushToken
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.umeng.socialize.media.BaseMediaObject
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URL
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import org.greenrobot.eventbus.EventBus

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

// //////////////log日志打印////////////////////

fun loge(message: String) {
    // Empty messages are dropped. The tag is built from the current UserDao.userId, so a user id
    // of 42 logs under the tag User_42.
    if (TextUtils.isEmpty(message)) return
    Log.e("User_${UserDao.userId}", message)
}

/**
 * Unlike the one-argument form, this keeps the caller's tag and puts the user id at the start of
 * the message, e.g. "User_42: text". tr, when given, is logged with its stack trace.
 */
fun loge(tag: String, message: String, tr: Throwable? = null) {
    if (TextUtils.isEmpty(message)) return
    Log.e(tag, "User_${UserDao.userId}: $message", tr)
}

fun logd(tag: String, message: String) {
    if (TextUtils.isEmpty(message)) return
    Log.d(tag, "User_${UserDao.userId}: $message")
}

/**
 * Prints the exception, including any cause chain, into an in-memory writer and returns the whole
 * text as one string.
 */
fun getStackTrace(e: Exception): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    e.printStackTrace(pw)
    return sw.toString()
}

///////////////////////////////////////////////

//延迟执行
fun postDelayed(callBack: () -> Unit, delayMills: Long) {
    // Handler() with no argument binds to the calling thread's Looper, so this must run on a
    // thread that has one, usually the main thread; the constructor throws otherwise. The Handler
    // is not returned, so the posted callback cannot be removed through this helper.
    Handler().postDelayed(callBack, delayMills)
}

//请求权限
fun requestAppPermissions(activity: FragmentActivity, permissions: Array<String>, callBack: (Boolean) -> Unit) {
    // request() emits one Boolean for the whole set: true only when every listed permission is
    // granted, false if any is denied. No error consumer is attached.
    val rxPermissions = RxPermissions(activity)
    rxPermissions.request(*permissions)
        .subscribe(Consumer {
            callBack(it!!)
        })
}

//跳转相机
fun startCamera(activity: Activity, path: String, requestCode: Int) {
    val file = File(path)
    var uri: Uri? = null
    if (Build.VERSION.SDK_INT > 23)
        uri =
            FileProvider.getUriForFile(activity, "cn.kemiba.android.file.provider", file)
    else
        uri = Uri.fromFile(file)
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // The grant flags let the camera app write the picture into the content Uri. The image lands
    // at path, and the outcome arrives in onActivityResult under requestCode.
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
    ActivityUtils.startActivityForResult(activity, intent, requestCode)
}

//获取tab的titleView
fun getTabTextView(
    context: Context,
    content: String?,
    @ColorRes selectColor: Int = R.color.color222222,
    bold: Boolean = false,
    textSize: Float = 18f
): View {
    // applyDimension with COMPLEX_UNIT_PX returns textSize unchanged, so the value is used as sp:
    // the default 18f ends up as 18 sp. selectColor is a color resource id and is resolved through
    // ContextCompat, not a raw color value.
    return (LayoutInflater.from(context).inflate(R.layout.layout_tab, null) as TextView).also {
        it.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, textSize,
                context.resources.displayMetrics
            )
        )
        it.setTextColor(ContextCompat.getColor(context, selectColor))
        it.text = content
        // Only the true case changes the typeface. False keeps whatever typeface the layout_tab
        // layout defines.
        if (bold)
            it.typeface = Typeface.DEFAULT_BOLD
    }
}

//自动登录
fun autoLogin(callBack: (Boolean) -> Unit = { _ -> }) {
    // When no IM id is stored, this returns without ever invoking callBack, so a caller waiting
    // for the result gets nothing.
    val userImId = UserDao.userImId
    if (userImId != null)
        TIMManager.getInstance().autoLogin(userImId, object : TIMCallBack {
            override fun onSuccess() {
                callBack(true)
            }

            override fun onError(code: Int, desc: String?) {
                callBack(false)
            }
        })
}

//压缩完成后返回图片
fun zipImg(context: Context, oldFile: File, callBack: (File?) -> Unit) {
    // ignoreBy(250) makes Luban skip compression for files below 250 KB. callBack gets the
    // compressed file on success or null on error, and onStart does nothing.
    Luban.with(context)
        .load(oldFile)
        .setCompressListener(object : OnCompressListener {
            override fun onSuccess(file: File?) {
                callBack(file)
            }

            override fun onStart() {
            }

            override fun onError(e: Throwable?) {
                callBack(null)
            }

        }).ignoreBy(250).launch()
}

//返回压缩后的图片
fun zipImgs(context: Context, pathList: List<String>, callBack: (List<File>) -> Unit) {
    val list = ArrayList<File>()
    // map is used only for its side effect of filling list, in the same order as pathList.
    pathList.map {
        list.add(File(it))
    }
    // Each file is compressed synchronously with get() on the io scheduler, and the first result
    // is kept. toList delivers all files together on the main thread, in input order. If any
    // single file fails, the whole stream errors: the failure is logged and callBack is never
    // called.
    Flowable.fromIterable(list)
        .map {
            Luban.with(context)
                .ignoreBy(250)
                .load(it)
                .get()[0]
        }.toList()
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
            callBack(it)
        }, Consumer<Throwable> {
            loge("zipImgs", "图片压缩失败", it)
        })
}

//isCountDown为true时从second倒数，否则从second开始正数
fun countDown(
    second: Long,
    isCountDown: Boolean,
    callBack: (Long) -> Unit = { _ -> },
    callCompleteBack: () -> Unit = {}
): Disposable? {
    // This is assigned in doOnSubscribe, which runs synchronously inside subscribe(), so it
    // already holds the subscription when it is returned. Disposing it is the only way to stop a
    // count-up timer.
    var mDisposable: Disposable? = null
    if (!isCountDown)
        // Count-up mode: interval never completes and the takeWhile always returns true, so
        // callCompleteBack never runs on this branch. The values start immediately and go second,
        // second+1, and so on; second = 10 gives 10, 11, 12…
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .takeWhile {
                Log.d(
                    "COUNT_DOWN",
                    "倒计时" + it
                )
                true
            }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                callBack(second + it)
            }
            .doOnSubscribe {
                mDisposable = it
            }
            .doOnComplete {
                callCompleteBack()
            }.subscribe()
    else
        Observable.intervalRange(0, second, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                callBack(second - 1 - it)
            }
            .doOnSubscribe {
                mDisposable = it
            }
            .doOnComplete {
                callCompleteBack()
            }.subscribe()
    return mDisposable
}

//显示确认对话框
fun showConfirm(
    context: Context,
    content: String? = null,
    title: String? = null,
    showCancel: Boolean = true,
    dismissAuto: Boolean? = false,
    callBack: (Boolean) -> Unit
) {
    // toggle() shows the popup, or dismisses it if it is already showing. dismissAuto governs both
    // back press and outside touch, and the default false leaves closing to the popup's own
    // buttons.
    XPopup.Builder(context)
        .dismissOnBackPressed(dismissAuto)
        .dismissOnTouchOutside(dismissAuto)
        .asCustom(
            BaseDeleteConfirmPopup(
                context,
                content,
                title,
                showCancel,
                callBack
            )
        ).toggle()
}

//显示确认Dialog
fun showConfirmDialog(
    context: Context,
    content: String? = null,
    dismissAuto: Boolean? = false,
    callBack: () -> Unit
) {
    // Back press and outside touch both follow dismissAuto, as in showConfirm. callBack takes no
    // argument, so only the confirm action is reported.
    XPopup.Builder(context)
        .dismissOnTouchOutside(dismissAuto)
        .dismissOnBackPressed(dismissAuto)
        .asCustom(
            BaseConfirmPopup(context, content, callBack)
        ).toggle()
}

//显示失败提示的Dialog
fun showFailedDialog(
    context: Context,
    content: String?,
    callBack: () -> Unit = {}
) {
    // No dismissal options are set, so XPopup's defaults apply.
    XPopup.Builder(context)
        .asCustom(
            SpeedFailedPopup(
                context,
                content,
                callBack
            )
        ).toggle()
}

//分享
fun showSharePopup(context: Activity, media: BaseMediaObject) {
    XPopup.Builder(context)
        .asCustom(
            SharePopup(context, media)
        ).toggle()
}

fun showCenterToast(res: String?) {
    // setGravity changes the shared default maker. The centre gravity therefore stays for any
    // later toast shown through that maker until another helper sets it again.
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    ToastUtils.showShort(res)
}

fun showCenterLongToast(res: String?) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    ToastUtils.showLong(res)
}

/**
 * This overload takes a string resource id and has the same shared-gravity side effect.
 */
fun showCenterToast(res: Int) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    ToastUtils.showShort(res)
}

fun showBottomToast(res: String) {
    // Switches the shared maker to bottom gravity before showing; later toasts keep it until it is
    // changed again.
    ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM, 0, 0)
    ToastUtils.showShort(res)
}

fun showBottomToast(res: Int) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM, 0, 0)
    ToastUtils.showShort(res)
}

//显示自定义前后缀Toast
fun showCustomToast(icon: Int, res: Int) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    // The view is inflated with the application context, so no activity is needed. icon is a
    // drawable resource id, and in this overload res is a string resource id.
    val toastView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_toast, null)
    toastView.findViewById<ImageView>(R.id.img_toast).setImageResource(icon)
    toastView.findViewById<TextView>(R.id.tv_toast).setText(res)
    ToastUtils.getDefaultMaker().show(toastView)
}

//显示自定义前后缀Toast
fun showCustomToast(icon: Int, res: String) {
    // This overload shows a plain String instead of a resource id, with the same shared-gravity
    // side effect.
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    val toastView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_toast, null)
    toastView.findViewById<ImageView>(R.id.img_toast).setImageResource(icon)
    toastView.findViewById<TextView>(R.id.tv_toast).text = res
    ToastUtils.getDefaultMaker().show(toastView)
}

//修改腾讯IM的用户信息
fun modifyImUserInfo(params: HashMap<String, Any>) {
    // The outcome is only logged; the caller gets no result and cannot retry from here.
    TIMFriendshipManager.getInstance().modifySelfProfile(params, object : TIMCallBack {
        override fun onSuccess() {
            loge("IM修改成功")
        }

        override fun onError(code: Int, desc: String?) {
            loge("IM修改失败=$code  msg=$desc")
        }

    })
}

/**
 * Starts polling after initialDelay seconds and then repeats every time seconds. Each tick
 * subscribes to the same observable again, so the request runs once per tick. callBack gets the
 * response code, the response and the elapsed whole seconds, where 1999 ms gives 1 by integer
 * division. An error gives code -1 and a null response. Polling stops only when the returned
 * Disposable is disposed.
 */
fun <T> countDownRequest(
    initialDelay: Long = 0,
    time: Long,
    observable: Observable<BaseResponse<T>>,
    callBack: (Int?, BaseResponse<T>?, Long) -> Unit = { _, _, _ -> }
): Disposable {
    return Flowable.interval(initialDelay, time, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            val startTime = System.currentTimeMillis()
            observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callBack(it?.code, it, (System.currentTimeMillis() - startTime) / 1000)
                }
                    , {
                        callBack(-1, null, (System.currentTimeMillis() - startTime) / 1000)
                    })
        }
}

//通用网络请求
fun <T> requestApi(api: Observable<T>, callback: ObserverResponseListener<T>) {
    // Hands the observable to the shared base model together with the application context; results
    // and errors reach the caller only through callback.
    Api.getBaseModel().subscribe(BaseApplication.getInstance(), api, callback)
}

//发送IM自定义消息
fun sendImCustomMessage(
    mToUserId: Int, nickName: String, data: String,
    desc: String, extJson: String
) {
    // setCurrentChatInfo changes the current chat of the shared C2CChatManagerKit instance before
    // sending, and sendMessage below is given no recipient argument.
    val manager = C2CChatManagerKit.getInstance()
    val info = ChatInfo()
    info.setType(TIMConversationType.C2C.value())
    info.setChatName(nickName)
    // The IM id of the receiver is looked up from the app's numeric user id through UserDao.
    info.setId(UserDao.getUserImIdById(mToUserId))
    info.setUserId(mToUserId)
    manager.setCurrentChatInfo(info)
    val message = MessageInfoUtil.buildCustomMessage(data, desc, extJson)
    // The message is flagged as read and as read by the peer locally, before it is sent.
    message.isRead = true
    message.isPeerRead = true
    manager.sendMessage(message, false, object : IUIKitCallBack {
        override fun onSuccess(data: Any?) {
            // On success, subscribers to EventRefreshMsg receive the sent message. A failure is
            // only logged.
            EventBus.getDefault().post(EventRefreshMsg(message))
        }

        override fun onError(module: String?, errCode: Int, errMsg: String?) {
            loge("消息发送失败=$errCode $errMsg")
        }

    })
}

//发送IM自定义消息
fun sendImGiftMessage(
    mToUserId: Int, nickName: String, data: String,
    desc: String, extJson: String
) {
    // Runs the same steps as sendImCustomMessage: it repoints the shared manager's current chat,
    // builds the same kind of custom message and posts the same refresh event.
    val manager = C2CChatManagerKit.getInstance()
    val info = ChatInfo()
    info.setType(TIMConversationType.C2C.value())
    info.setChatName(nickName)
    info.setId(UserDao.getUserImIdById(mToUserId))
    info.setUserId(mToUserId)
    manager.setCurrentChatInfo(info)
    val message = MessageInfoUtil.buildCustomMessage(data, desc, extJson)
    message.isRead = true
    message.isPeerRead = true
    manager.sendMessage(message, false, object : IUIKitCallBack {
        override fun onSuccess(data: Any?) {
            EventBus.getDefault().post(EventRefreshMsg(message))
        }

        override fun onError(module: String?, errCode: Int, errMsg: String?) {
            loge("消息发送失败=$errCode $errMsg")
        }

    })
}

/** Compares versions part by part as numbers: "1.2.3" against "1.2.10" gives < 0. */
fun compareVersion(local: String, remote: String): Int {
    // Missing or non-numeric parts count as 0, so "1.2" equals "1.2.0" and "1.a" equals "1.0".
    // Spaces around a part are trimmed before it is parsed.
    val a = local.split(".")
    val b = remote.split(".")
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        if (x != y) return x.compareTo(y)
    }
    return 0
}

//app更新查询
fun showCheckUpdate(
    context: Context,
    updateInfo: UpdateInfo,
    needDownload: Boolean? = true,
    content: String? = null
) {
    // When the update is forced, the popup cannot be closed by back press or by touching outside
    // it. downloadApk calls this again with needDownload = false once the package is on disk.
    XPopup.Builder(context)
        .dismissOnBackPressed(!updateInfo.isForce_update)
        .dismissOnTouchOutside(!updateInfo.isForce_update)
        .asCustom(
            UpdateAppPopup(context, updateInfo, needDownload, content)
        )
        .toggle()
}

//显示弹幕礼物
fun showGiftViewInWindow(context: Context, giftInfo: GiftPushInfo.BodyBean) {
    // The view is inflated without a parent; it gets its size from the layout params passed to
    // showView below.
    val giftView = LayoutInflater.from(context).inflate(R.layout.layout_gift_tip, null)
    ImageLoaderUtil.loadCircleImgWithPlaceholder(
        context,
        giftView.findViewById(R.id.iv_gift_avatar),
        giftInfo.sender.avatar,
        R.mipmap.img_boy_avatar
    )
    giftView.findViewById<TextView>(R.id.tv_sender_name).text = giftInfo.sender.nick_name
    // A sender with a non-empty vip_icon gets a gold name and the icon; any other sender gets a
    // white name and the icon view is left as the layout defines it.
    if (!TextUtils.isEmpty(giftInfo.sender.vip_icon)) {
        giftView.findViewById<TextView>(R.id.tv_sender_name)
            .setTextColor(ContextCompat.getColor(context, R.color.color_gift_gold))
        ImageLoaderUtil.loadImg(
            context,
            giftView.findViewById(R.id.iv_vip_icon),
            giftInfo.sender.vip_icon
        )
    } else
        giftView.findViewById<TextView>(R.id.tv_sender_name)
            .setTextColor(ContextCompat.getColor(context, R.color.color_white))
    giftView.findViewById<TextView>(R.id.tv_gift_des).text = "为${giftInfo.receiver.nick_name}送上了"
    giftView.findViewById<TextView>(R.id.tv_gift_name).text = giftInfo.gift.name
    giftView.findViewById<TextView>(R.id.tv_gift_num).text = "x${giftInfo.qty}"
    ImageLoaderUtil.loadImg(context, giftView.findViewById(R.id.iv_gift_thumb), giftInfo.gift.icon)
    // Animating translationX from the screen width to 0 slides the view in from the right;
    // animating from 0 to minus the width slides it out to the left.
    var screenWidth = ScreenUtils.getAppScreenWidth() * 1.0f
    val inAnimator = ObjectAnimator.ofFloat(giftView, "translationX", screenWidth, 0f).setDuration(500)
    val outAnimator = ObjectAnimator.ofFloat(giftView, "translationX", 0f, -screenWidth).setDuration(500)
    val set = AnimatorSet()
    set.interpolator = LinearInterpolator()
    // play(out).after(in).after(2000): out waits for in to end and also for a 2000 ms delay that
    // starts with the set. The timeline is slide in from 0 to 500 ms, hold, then slide out from
    // 2000 to 2500 ms. The 2000 ms counts from the start of the set, not from the end of in.
    set.play(outAnimator).after(inAnimator).after(2000)
    // When the whole set ends, the view is detached from the overlay, so each tip removes itself.
    set.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            BaseApplication.getInstance().hideView(giftView)
        }
    })
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the tip spans the full width and wraps its
    // height.
    val lp = FrameLayout.LayoutParams(-1, -2)
    BaseApplication.getInstance().showView(giftView, lp, Gravity.CENTER)
    set.start()
}

//显示上线信息
fun showOnlineViewInWindow(context: Context, onLineInfo: UserOnlineInfo) {
    // A non-null mount is played as a full-screen animation, alongside the sliding tip.
    if (onLineInfo.mount != null)
        showGiftAnimationInWindow(context, onLineInfo.mount!!)
    val onlineView = LayoutInflater.from(context).inflate(R.layout.layout_online_tip, null, false)
    onLineInfo.avatar?.let {
        ImageLoaderUtil.loadCircleImg(
            context,
            onlineView.findViewById(R.id.img_user_avatar),
            it
        )
    }
    // The level icon's visibility follows whether mount is non-empty. INVISIBLE keeps the icon's
    // space, so the layout does not shift.
    onlineView.findViewById<ImageView>(R.id.iv_user_level)
        .visibility = if (!TextUtils.isEmpty(onLineInfo.mount)) View.VISIBLE else View.INVISIBLE
    onlineView.findViewById<TextView>(R.id.tv_user_name).text = onLineInfo.nick_name
    var screenWidth = ScreenUtils.getAppScreenWidth() * 1.0f
    val inAnimator =
        ObjectAnimator.ofFloat(onlineView, "translationX", screenWidth, 0f).setDuration(
            700
        )
    val outAnimator = ObjectAnimator.ofFloat(onlineView, "translationX", 0f, -screenWidth)
        .setDuration(
            600
        )
    val set = AnimatorSet()
    set.interpolator = LinearInterpolator()
    // Timeline: slide in from 0 to 700 ms, then slide out from 4000 to 4600 ms, because the 4000
    // ms delay runs from the start of the set.
    set.play(outAnimator).after(inAnimator).after(4000)
    set.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            BaseApplication.getInstance().hideView(onlineView)
        }
    })
    val lp = FrameLayout.LayoutParams(-2, -2)//两个-2：布局大小
    // The tip sits 35 dp below the top of the overlay.
    lp.topMargin = SizeUtils.dp2px(35f)
    BaseApplication.getInstance().showView(onlineView, lp, Gravity.TOP)
    set.start()
}

//全屏展示的礼物动画
fun showGiftAnimationInWindow(context: Context, giftAni: String, repeatTimes: Int? = 2) {
    val giftAnimationView = LayoutInflater.from(context).inflate(R.layout.layout_gift_animation, null)
    val giftAniFlow = giftAnimationView.findViewById<SVGAImageView>(R.id.gift_svgaImage)
    val parser = SVGAParser(context)
    // URL(giftAni) throws MalformedURLException for a string that is not a URL, before any parsing
    // starts. The view is attached only in onComplete. In onError, hideView is called for a view
    // that was never shown.
    parser.parse(URL(giftAni), object : SVGAParser.ParseCompletion {
        override fun onError() {
            BaseApplication.getInstance().hideView(giftAnimationView)
        }

        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
            //设置动画控件的宽高以及添加到视图树
            val lp = FrameLayout.LayoutParams(-1, -1)//两个-1：布局大小，填充屏幕
            BaseApplication.getInstance().showView(giftAnimationView, lp, Gravity.CENTER)
            val drawable = SVGADrawable(svgaVideoEntity)
            giftAniFlow?.setImageDrawable(drawable)
            giftAniFlow?.startAnimation()
        }
    })

    // Counts the loops played. After repeatTimes loops (2 by default) the animation is stopped. A
    // null repeatTimes, or a value below 1, never matches, so this code never stops the loop.
    // onFinished detaches the view.
    var repeatNum = 0
    giftAniFlow?.callback = object : SVGACallback {
        override fun onPause() {}

        override fun onFinished() {
            BaseApplication.getInstance().hideView(giftAnimationView)
        }

        override fun onRepeat() {
            repeatNum++
            if (repeatTimes != null && repeatNum == repeatTimes)
                giftAniFlow.stopAnimation()
        }

        override fun onStep(frame: Int, percentage: Double) {}
    }
}

//Fragment切换
fun replaceFragment(contentLayoutId: Int, fragment: Fragment, fragmentManager: FragmentManager) {
    // Every fragment in the manager is hidden, including the target. The show or add that follows
    // in the same transaction makes the target the only visible one.
    val fragmentTransaction = fragmentManager.beginTransaction()
    //隐藏其他的Fragment
    fragmentManager.fragments.forEach {
        fragmentTransaction.hide(it)
    }
    // A fragment that is not yet added is added into contentLayoutId; otherwise it is only shown.
    // commitAllowingStateLoss lets the commit happen even after the activity has saved its state,
    // but then the change can be lost when the activity is restored.
    if (!fragment.isAdded)
        fragmentTransaction.add(contentLayoutId, fragment).commitAllowingStateLoss()
    else
        fragmentTransaction.show(fragment).commitAllowingStateLoss()
}

//显示加载弹窗
fun showLoadingPopup(
    context: Context, cancel: Boolean,
    content: String = "",
    callBack: () -> Unit = {}
): BasePopupView {
    // Unlike the other dialog helpers, this calls show() and returns the popup, so the caller can
    // dismiss it later. cancel controls both back press and outside touch, and no dim background
    // is drawn.
    return XPopup.Builder(context)
        .dismissOnBackPressed(cancel)
        .hasShadowBg(false)
        .dismissOnTouchOutside(cancel)
        .asCustom(
            LoadingPopup(context, content, callBack)
        ).show()
}

//////////////////////////////////////

//追加SESSION_ID后拼接成key=value&形式并取MD5
fun translateStrToMapStr(headers: TreeMap<String, String>?): String {
    // With null headers, only the string SESSION_ID=<device id> is passed to MD5Util.getMD5String.
    headers ?: return MD5Util.getMD5String("SESSION_ID=${DeviceUtils.getUniqueDeviceId()}")
    // This writes into the caller's map: a SESSION_ID entry is added, or an existing one is
    // replaced, and it stays in the map after the call.
    headers["SESSION_ID"] = DeviceUtils.getUniqueDeviceId()
    val builder = StringBuilder()
    // A TreeMap iterates its keys in sorted order, so the string is stable: {b=2, a=1} becomes
    // SESSION_ID=<id>&a=1&b=2, because uppercase letters sort before lowercase ones. mapValues is
    // used only to walk the entries; the map it builds is thrown away.
    headers.mapValues {
        builder.append(it.key)
        builder.append("=")
        builder.append(it.value)
        builder.append("&")
        return@mapValues builder
    }
    // The trailing "&" is dropped before hashing.
    return MD5Util.getMD5String(builder.toString().substringBeforeLast("&"))
}

//选择头像
fun selectAvatar(activity: Activity) {
    val cacheDir = BoxingFileHelper.getCacheDir(activity)
    // Without a cache directory there is nowhere to put the cropped image, so a toast is shown and
    // nothing starts.
    if (TextUtils.isEmpty(cacheDir)) {
        showCenterToast(R.string.boxing_storage_deny)
        return
    }
    val uri = Uri.Builder()
        .scheme("file")
        .appendPath(cacheDir)
        .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis()))
        .build()
    val cropConfig: BoxingCropOption = BoxingCropOption(uri)
        .aspectRatio(1f, 1f)
    val config = BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
        .withCropOption(cropConfig)
        .withMediaPlaceHolderRes(R.mipmap.ic_boxing_default_image)
        .needCamera(R.mipmap.ic_boxing_camera_white)
        .needGif()
    // The picker's result returns to the activity's onActivityResult under
    // EditAuthenticateActivity.REQUEST_CODE_CHOOSE_AVATAR.
    Boxing.of(config).withIntent(activity, BoxingActivity::class.java)
        .start(activity, EditAuthenticateActivity.REQUEST_CODE_CHOOSE_AVATAR)
}

/**
 * This only builds the popup and does not show it; the caller must call show() or toggle() on the
 * returned view.
 */
fun showPopup(context: Context, popupView: BasePopupView, hasShadowBg: Boolean? = true): BasePopupView {
    return XPopup.Builder(context)
        .hasShadowBg(hasShadowBg)
        .asCustom(popupView)
}

//打开相册
fun openGallery(context: Activity, maxSelectIndex: Int, resultCode: Int) {
    // Only images are offered, with a numbered selection of up to maxSelectIndex items and camera
    // capture through a FileProvider authority built from the package name. resultCode is passed
    // to forResult as the request code.
    Matisse.from(context)
        .choose(MimeType.ofImage())
        .countable(true)
        .addFilter(VideoDurationFilter())
        .showSingleMediaType(true)
        .capture(true)
        .captureStrategy(CaptureStrategy(true, "${context.packageName}.file.provider", null))
        .maxSelectable(maxSelectIndex)
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        .thumbnailScale(0.85f)
        .imageEngine(CustomGlideEngine())
        .forResult(resultCode)
}

//复制
fun copyText(context: Context?, content: String): Boolean {
    // A null context makes the cast to ClipboardManager throw, and the catch turns that into
    // false. Any other failure also returns false.
    try {
        (context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText(
                "Label",
                content
            )
        )
        return true
    } catch (e: Exception) {
        return false
    }
}

//VIP充值弹窗
fun showVipRechargePopup(context: Context, content: String, index: Int) {
    // The soft keyboard is hidden only when the context is an Activity.
    if (context is Activity)
        KeyboardUtils.hideSoftInput(context)
    XPopup.Builder(context)
        .enableDrag(false)
        .popupAnimation(PopupAnimation.TranslateFromBottom)
        .setPopupCallback(object : BasePopupCallback() {
            override fun onShow() {
                super.onShow()
                EventBus.getDefault().post(EventRechargeShow(false))
            }

            override fun onDismiss() {
                super.onDismiss()
                EventBus.getDefault().post(EventRechargeShow(true))
            }
        })
        .asCustom(
            NobleChargePopup(index, content, context) {}
        ).toggle()
}

fun showGiftPopup(
    context: Context,
    toUserId: Int,
    source: Int,
    hasShadowBg: Boolean? = false
) {
    // The keyboard is hidden only for an Activity context. This overload passes no callback to
    // GiftPopup.
    if (context is Activity)
        KeyboardUtils.hideSoftInput(context)
    XPopup.Builder(context)
        .hasShadowBg(hasShadowBg)
        .asCustom(GiftPopup(context, toUserId, source)).toggle()
}

fun showGiftPopup(
    context: Context,
    toUserId: Int,
    source: Int,
    hasShadowBg: Boolean? = false,
    callBack: (Boolean) -> Boolean
) {
    // Same as the overload above, but callBack is passed on to GiftPopup.
    if (context is Activity)
        KeyboardUtils.hideSoftInput(context)
    XPopup.Builder(context)
        .hasShadowBg(hasShadowBg)
        .asCustom(GiftPopup(context, toUserId, source, callBack)).toggle()
}

fun showFloatPermissionPopup(context: Context, callBack: (Boolean) -> Unit): BasePopupView {
    // Uses show() and returns the popup, so the caller can dismiss it.
    return XPopup.Builder(context)
        .asCustom(
            FloatPermissionPopup(context, callBack)
        ).show()
}

fun showVipUpdateTipPopup(context: Context, content: String) {
    // When UserDao.appGirlStyle is set, no tip is shown at all.
    if (UserDao.appGirlStyle)
        return
    XPopup.Builder(context)
        .hasShadowBg(true)
        .hasStatusBarShadow(true)
        .offsetY(-100)
        .asCustom(
            VipUpdateTipPopup(context, content)
        ).toggle()
}

/////////////////////////////////////////////

//判断渠道
fun getChannelId(context: Context): String {
    // The channel is read up to three times. The marker "empty", null and "" all give an empty
    // string.
    return if (WalleChannelReader.getChannel(context) != "empty" &&
        !TextUtils.isEmpty(WalleChannelReader.getChannel(context))
    )
        WalleChannelReader.getChannel(context) ?: ""
    else
        ""
}

//下载安装包，完成后再次弹出更新弹窗
fun downloadApk(updateInfo: UpdateInfo, path: String, content: String) {
    // Each call downloads again, even if the file already exists, on any network, with up to 3
    // automatic retries and the app's User-Agent header.
    FileDownloader.getImpl().create(updateInfo.apkUrl)
        .addHeader("User-Agent", UserAgentUtil.getUserAgent())
        .setPath(path)
        .setForceReDownload(true)
        .setWifiRequired(false)
        .setAutoRetryTimes(3)
        .setListener(object : BaseDownloaderListener() {
            override fun completed(task: BaseDownloadTask?) {
                super.completed(task)
                // After the download, apkUrl is replaced with the local file path and the update
                // is marked forced, so the popup shown again cannot be dismissed. needDownload =
                // false is passed with it. If there is no top activity, nothing is shown.
                updateInfo.apkUrl = task?.targetFilePath
                updateInfo.isForce_update = true
                val topActivity = ActivityUtils.getTopActivity()
                if (topActivity != null)
                    showCheckUpdate(topActivity, updateInfo, false, content)
            }
        }).start()
}

fun loadSvg(svgaImg: SVGAImageView, svgaAnimate: String) {
    SvgUtil.getInstance().loadSvg(svgaAnimate, svgaImg)
}

//按固定间隔循环回调
fun countDownCall(initialDelay: Long, time: Long, callBack: () -> Unit): Disposable {
    // Calls callBack on the main thread every time seconds after initialDelay seconds, with no
    // end; the returned Disposable must be disposed to stop it.
    return Flowable.interval(initialDelay, time, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            callBack()
        }
}

fun showVipChangedInWindow(context: Context, vipInfo: VipUpdateInfo) {
    val rechargeTipView =
        LayoutInflater.from(context).inflate(R.layout.layout_vip_charge_tip, null, false)
    vipInfo.user.avatar?.let {
        ImageLoaderUtil.loadCircleImg(
            context,
            rechargeTipView.findViewById(R.id.img_user_avatar), it
        )
    }
    rechargeTipView.findViewById<TextView>(R.id.tv_user_vip_name).text = vipInfo.user.nick_name
    // The level name appears only when the current user is a VIP, and a null vip_level gives an
    // empty name.
    rechargeTipView.findViewById<TextView>(R.id.tv_vip_info).text =
        if (UserDao.isVip()) "升级成为${vipInfo.vip_level?.text ?: ""}VIP用户" else "升级成为VIP用户"
    var screenWidth = ScreenUtils.getAppScreenWidth() * 1.0f
    val inAnimator =
        ObjectAnimator.ofFloat(rechargeTipView, "translationX", screenWidth, 0f).setDuration(
            800
        )
    val outAnimator =
        ObjectAnimator.ofFloat(rechargeTipView, "translationX", 0f, -screenWidth).setDuration(
            800
        )
    val set = AnimatorSet()
    set.interpolator = LinearInterpolator()
    // Timeline: slide in from 0 to 800 ms, then slide out from 4000 to 4800 ms.
    set.play(outAnimator).after(inAnimator).after(4000)
    set.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            BaseApplication.getInstance().hideView(rechargeTipView)
        }
    })
    val lp = FrameLayout.LayoutParams(-2, -2)//两个-2：布局大小
    // The tip sits 65 dp below the top of the overlay.
    lp.topMargin = SizeUtils.dp2px(65f)
    BaseApplication.getInstance().showView(rechargeTipView, lp, Gravity.TOP)
    set.start()
}

fun showRechargeCoin(context: Context) {
    XPopup.Builder(context)
        .enableDrag(false)
        .setPopupCallback(object : BasePopupCallback() {
            override fun onShow() {
                super.onShow()
                EventBus.getDefault().post(EventRechargeShow(false))
            }

            override fun onDismiss() {
                super.onDismiss()
                // Besides the visibility event, dismissing the popup also posts EventSign(0).
                EventBus.getDefault().post(EventRechargeShow(true))
                EventBus.getDefault().post(
                    EventSign(0)
                )
            }
        })
        .popupAnimation(PopupAnimation.TranslateFromBottom)
        .asCustom(
            GoldCoinChargePopup(context) { true }
        ).toggle()
}

/**
 * replaceRange(6..9) swaps the four characters at indices 6 to 9 for three asterisks, so the
 * result is one character shorter: "abcdefghijkl" becomes "abcdef***kl". A string shorter than 10
 * characters throws IndexOutOfBoundsException.
 */
fun String.formatNumber(): String = this.replaceRange(6..9, "***")

//获取Assets中的文件并转成文本
fun getFromAssets(paramString: String): String {
    // Reads the whole asset into memory as UTF-8; use closes the stream. A missing asset throws
    // IOException.
    val stream = BaseApplication.getInstance().resources.assets.open(paramString)
    val bs = stream.use { it.readBytes() }
    return String(bs, Charsets.UTF_8)
}

fun isQQClientAvailable(context: Context): Boolean {
    val packageManager = context.packageManager
    // Looks for an exact package-name match in the list of installed packages; returns false when
    // no match is found or the list is null.
    var installedPackages = packageManager.getInstalledPackages(0)
    installedPackages?.let {
        for (i in installedPackages.indices) {
            val pn = installedPackages[i].packageName
            if ("com.tencent.mobileqq" == pn) {
                return true
            }
        }
    }
    return false
}

/**
 * 更新用户信息
 */
fun updateIMUserInfo(userIds: List<String>, callBack: () -> Unit = {}) {
    // The true argument asks the SDK to fetch the profiles fresh rather than use cached ones.
    // callBack runs only on success and ignores the returned profiles. Errors are swallowed, so on
    // failure callBack never runs.
    TIMFriendshipManager.getInstance()
        .getUsersProfile(userIds, true, object : TIMValueCallBack<List<TIMUserProfile>> {
            override fun onSuccess(timUserProfiles: List<TIMUserProfile>?) {
                callBack()
            }

            override fun onError(i: Int, s: String?) {

            }
        })
}

//创建选项选择器
fun createOptionsPickerView(
    context: Context, title: String = "", cancel: (() -> Unit)? = null,
    confirm: (() -> Unit)? = null, isCyclick: Boolean, block: (Int, Int, Int) -> Unit
): OptionsPickerView<Any> {
    return OptionsPickerBuilder(
        context,
        object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                options1: Int,
                options2: Int,
                options3: Int,
                v: View?
            ) {
                // block receives the selected index of each of the three columns.
                block(options1, options2, options3)
            }
        }
    )
        .setLineSpacingMultiplier(3f)
        .setDividerColor(ContextCompat.getColor(context, R.color.color_divider))
        .setCyclic(isCyclick, isCyclick, isCyclick)
        .setItemVisibleCount(6)
        .setLayoutRes(R.layout.layout_location_picker, object : CustomListener {
            // The custom layout's buttons only invoke the cancel and confirm hooks; they neither
            // close the picker nor report the selection themselves.
            override fun customLayout(v: View?) {
                v?.findViewById<TextView>(R.id.tv_dialog_title)
                    ?.text = title
                v?.findViewById<TextView>(R.id.action_cancel_dialog)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            cancel?.invoke()
                        }
                    })
                v?.findViewById<TextView>(R.id.action_confirm_dialog)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            confirm?.invoke()
                        }
                    })
            }
        })
        .isAlphaGradient(true)
        .setOutSideCancelable(true)
        .build()
}

//创建时间选择器
fun createTimePickerView(
    context: Context, title: String = "", cancel: (() -> Unit)? = null,
    confirm: (() -> Unit)? = null, block: (Date) -> Unit
): TimePickerView {
    //时间选择器 ，自定义布局
    val startDate = Calendar.getInstance()
    // Calendar is lenient by default, so month 0 with day 0 rolls back to 31 December of the year
    // before. The range therefore starts on 31 December of the current year minus 61, at the
    // current time of day.
    startDate.set(startDate.get(Calendar.YEAR) - 60, 0, 0)
    val endDate = Calendar.getInstance()
    // Selectable dates run from that start up to now, and now is preselected. The date is
    // force-unwrapped before it is passed to block.
    val pvTime: TimePickerView = TimePickerBuilder(context, object : OnTimeSelectListener {
        override fun onTimeSelect(date: Date?, v: View?) {
            block(date!!)
        }
    })
        .setRangDate(startDate, endDate)
        .setLineSpacingMultiplier(3f)
        .setDividerColor(ContextCompat.getColor(context, R.color.color_divider))
        .isCyclic(false)
        .setItemVisibleCount(6)
        .setDate(Calendar.getInstance())
        .setLayoutRes(R.layout.layout_time_picker, object : CustomListener {
            override fun customLayout(v: View?) {
                v?.findViewById<TextView>(R.id.tv_dialog_title)
                    ?.text = title
                v?.findViewById<TextView>(R.id.action_cancel_dialog)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            cancel?.invoke()
                        }
                    })
                v?.findViewById<TextView>(R.id.action_confirm_dialog)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            confirm?.invoke()
                        }
                    })
            }
        })
        .build()
    return pvTime
}

/**
 * Does nothing when the app is already in the foreground or has no activity left. Otherwise it
 * moves the top activity's task to the front with MOVE_TASK_WITH_HOME. moveTaskToFront needs the
 * REORDER_TASKS permission.
 */
fun setTopApp() {
    //前台可见，不移动
    if (AppUtils.isAppForeground()) return
    //后台移动到前台
    val mAM = BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val lastActivity = ActivityUtils.getTopActivity() ?: return
    mAM.moveTaskToFront(lastActivity.taskId, ActivityManager.MOVE_TASK_WITH_HOME)
}

/**
 * Gson turns untyped JSON objects into LinkedTreeMap, so such a map is serialized back to JSON
 * before it is parsed as data. A String is parsed as it is, and any other value through
 * toString(), which works only if that text is JSON.
 */
fun <T> Any.translateJson(data: Class<T>) =
    GsonUtils.fromJson(
        when (this) {
            is LinkedTreeMap<*, *> -> GsonUtils.toJson(this)
            is String -> this
            else -> this.toString()
        }, data
    )

fun SpeedSuccessData.showSpeedSuccessAnimationInWindow(
    giftAni:String,
    callBack: () -> Unit
) {
    val animationView =
        LayoutInflater.from(BaseApplication.getInstance())
            .inflate(R.layout.layout_speed_success_animation, null, false)
    val svgStartVideo = animationView.findViewById<SVGAImageView>(R.id.svg_speed_success_img)
    // The countdown text is fixed and is not updated by this function.
    animationView.findViewById<TextView>(R.id.tv_accept_count_down).text = "2秒后接听"
    // The left side shows the logged-in user and the right side the matched user. Each avatar gets
    // a girl or boy placeholder chosen from that user's gender.
    ImageLoaderUtil.loadImgWithPlaceholder(
        BaseApplication.getInstance(),
        animationView.findViewById(R.id.iv_speed_left),
        UserDao.loginUserInfo()?.headimg ?: "",
        if (UserDao.isGirlByGender(UserDao.loginUserInfo()?.gender))
            R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
    )
    ImageLoaderUtil.loadImgWithPlaceholder(
        BaseApplication.getInstance(),
        animationView.findViewById(R.id.iv_speed_right),
        user.avatar,
        if (!UserDao.isGirlByGender(user.gender.value))
            R.mipmap.img_boy_avatar else R.mipmap.img_girl_avatar
    )
    animationView.findViewById<TextView>(R.id.tv_speed_left).text = UserDao.loginUserInfo()?.name
    animationView.findViewById<TextView>(R.id.tv_speed_right).text = user.nick_name

    //加载匹配成功动画
    SvgUtil.getInstance().loadSvg(
        giftAni,
        svgStartVideo,
        1,
        {
            val frameParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            BaseApplication.getInstance().showView(
                animationView,
                frameParams,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            )
        },
        {
            animationView.visibility = View.GONE
            BaseApplication.getInstance().hideView(animationView)
            callBack()

        }
    )
}

fun showCityPopup(context: Context, callBack: (CityInfo) -> Unit) {
    XPopup.Builder(context)
        .hasShadowBg(true)
        .hasStatusBarShadow(true)
        .asCustom(
            AddressSelectPopup(context, callBack)
        ).toggle()
}

/**
 * Returns false when the list cannot scroll up any further, and true otherwise. A null
 * recyclerView also returns true, because every later call is skipped through ?.
 */
fun scrollToTop(
    firstAnimationPosition: Int,
    recyclerView: RecyclerView?
): Boolean {
    //是否可以向上滑动
    if (recyclerView != null && !recyclerView.canScrollVertically(-1))
        return false
    /****滚动至顶部 start */
    if (firstAnimationPosition > 15) {
        recyclerView?.scrollToPosition(15)
        ThreadUtils.executeBySingleWithDelay(
            object : ThreadUtils.SimpleTask<Any>() {
                override fun doInBackground(): Any {
                    return 0
                }

                override fun onSuccess(result: Any?) {
                    recyclerView?.smoothScrollToPosition(0)
                }

            },
            10, TimeUnit.MILLISECONDS
        )
    } else {
        recyclerView?.smoothScrollToPosition(0)
    }
    return true
}

/**
 * Returns the adapter position of the first child whose video_container is fully visible and whose
 * item type value is 2, or -1 if there is none. It also returns -1 for a null RecyclerView or a
 * layout manager that is not a LinearLayoutManager.
 */
fun autoPlayVideo(rec: RecyclerView?, data: List<DynamicInfo>): Int {
    if (rec == null) return -1
    if (rec.layoutManager !is LinearLayoutManager) return -1
    val position = (rec.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    //屏幕中所有可显示的子view
    val count = rec.childCount
    for (i in 0 until count) {
        val child = rec.getChildAt(i) ?: continue
        val player =
            child.findViewById<FrameLayout>(R.id.video_container)
        val localRect = android.graphics.Rect()
        if (player != null) {
            player.getLocalVisibleRect(localRect)
            val height = player.height
            // The child index is added to the first visible position: with the first visible item
            // at 4, child 1 maps to item 5. Positions at or beyond data.size are skipped.
            val playPosition = position + i
            // A container counts as fully visible only when its visible rect starts at 0 and ends
            // at its full height, so a partly clipped video is skipped.
            if (localRect.top == 0 && localRect.bottom == height && playPosition < data.size) {
                //当前在区域内且为视频 则播放
                if (data[playPosition].type.value == 2) return playPosition
            }
        }
    }
    return -1
}

fun showBottomPopup(activity: Activity, list: MutableList<ItemBean>,gravity:Int?=Gravity.CENTER, callBack: (Int) -> Unit){
    // Shows the list in BaseBottomPopup with a dim background; gravity defaults to centre.
    // callBack receives an int from the popup.
    XPopup.Builder(activity)
        .hasStatusBarShadow(true)
        .hasShadowBg(true)
        .asCustom(
            BaseBottomPopup(activity, list,gravity, callBack)
        ).toggle()
}

//RecyclerView 使第position项居中
fun centerToPosition(
    layoutManager: LinearLayoutManager,
    recyclerView: RecyclerView,
    position: Int
) {
    val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
    val lastItemPosition = layoutManager.findLastVisibleItemPosition()
    // Child indices are worked out from the visible range. With first = 2, last = 6 and position =
    // 5, children 3 and 1 are compared, and the list scrolls by half the difference of their left
    // edges. position must lie inside the visible range, since getChildAt returns null outside it.
    val leftView = recyclerView.getChildAt(position - firstItemPosition)
    val leftX = leftView.left
    val rightView = recyclerView.getChildAt(lastItemPosition - position)
    val rightX = rightView.left
    recyclerView.smoothScrollBy((leftX - rightX) / 2, 0)
}

//RecyclerView 使第position项垂直居中
fun verticalToPosition(
    layoutManager: LinearLayoutManager,
    recyclerView: RecyclerView,
    position: Int
) {
    val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
    val lastItemPosition = layoutManager.findLastVisibleItemPosition()
    // Same arithmetic as centerToPosition, but with top edges and a vertical scroll.
    val leftView = recyclerView.getChildAt(position - firstItemPosition)
    val leftX = leftView.top
    val rightView = recyclerView.getChildAt(lastItemPosition - position)
    val rightX = rightView.top
    recyclerView.smoothScrollBy(0, (leftX - rightX) / 2)
}

fun iMPushToken(pushId: Long, token: String) {
    val param = TIMOfflinePushToken(pushId, token)
    // Registers the offline push token with the IM SDK; the outcome is only logged under the
    // IMPush tag.
    TIMManager.getInstance().setOfflinePushToken(param, object : TIMCallBack {
        override fun onError(code: Int, desc: String?) {
            LogUtil.e("IMPush", "onError")
        }

        override fun onSuccess() {
            LogUtil.e("IMPush", "onSuccess")
        }
    })
}

/**
 * Looks up the string through the application instance, so no activity context is needed.
 */
fun getKtString(resId: Int) = BaseApplication.getInstance().getString(resId)
