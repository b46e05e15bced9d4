/*
 * Hosts a web page in an embedded WebView and links it to native screens and sharing. initView
 * sets up the view, appends the user's token to the URL passed in the launching Intent, loads it,
 * and registers WebAppInterface under the name "Android" so page scripts can call back. Each
 * bridge call moves to the UI thread and then opens a native screen, posts a tab switch on
 * EventBus and closes, or builds share media that shareContent hands to ShareAction. shareListener
 * reports each share outcome back to the page through its shareCallback function, and both the
 * back key and onWindowBack step back through web history before leaving.
 */
package com.syratro.android.ui.activity.login

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import com.lxj.xpopup.core.BasePopupView
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.entity.ShareLinkInfo
import com.syratro.android.entity.event.EventSwitchFragment
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.dynamic.PublishDynamicActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.activity.wallet.recharge.RechargeActivity
import com.syratro.android.utils.LogUtil
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.UserAgentUtil
import com.syratro.android.utils.RxSaveImage
import com.syratro.android.utils.loge
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showLoadingPopup
import com.blankj.utilcode.util.GsonUtils
import com.ctetin.expandabletextviewlibrary.model.UUIDUtils
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.BaseMediaObject
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_base_web_view.*
import org.greenrobot.eventbus.EventBus
import java.net.URLEncoder

class BaseWebActivity : BaseActivity() {

    /**
     * Holds the URL taken from the Intent; after initView it also carries the "?token=" suffix, so
     * it is the exact address that was loaded.
     */
    private var mLoadUrl: String? = null
    /**
     * Shown at the start of initView and dismissed in onPageFinished, so it stays up until the
     * first page finishes.
     */
    private var mLoadingPopup: BasePopupView? = null

    override fun getTranslucentStatus(): Boolean = true

    override fun getPageName(): String = getString(R.string.base_web_title)

    override fun getLayoutId(): Int = R.layout.activity_base_web_view

    /**
     * Settings and both clients are applied before loadUrl, so the first load already uses this
     * user agent and these callbacks.
     */
    override fun initView() {
        mLoadingPopup = showLoadingPopup(this, true) {}
        // The translate extra only picks the container background: false, the default, gives white
        // and true gives the status-bar drawable.
        if (!intent.getBooleanExtra(EXTRA_TRANSLATE, false)) {
            fl_web_container.setBackgroundResource(R.color.color_white)
        } else {
            fl_web_container.setBackgroundResource(R.drawable.shape_main_status_bar)
        }
        mLoadUrl = intent.getStringExtra(EXTRA_URL)

        web_view?.settings?.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            setAppCacheEnabled(true) //开启H5(APPCache)缓存功能
            domStorageEnabled = true //开启DOM存储

            @Suppress("DEPRECATION")
            databaseEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            // Pages loaded from file URLs may not read other file URLs or other origins, even
            // though file access itself is enabled above.
            setAllowFileAccessFromFileURLs(false)
            setAllowUniversalAccessFromFileURLs(false)
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            userAgentString = UserAgentUtil.getUserAgent()
        }

        //设置进度条
        web_view?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(p0: com.tencent.smtt.sdk.WebView?, p1: Int) {
                // At 100 the bar hides; any lower value, for example 40, becomes the bar's
                // progress and the bar is shown.
                if (p1 == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.progress = p1
                    progressBar.visibility = View.VISIBLE
                }
                super.onProgressChanged(p0, p1)
            }
        }

        web_view?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(p0: com.tencent.smtt.sdk.WebView?, p1: String?) {
                super.onPageFinished(p0, p1)
                mLoadingPopup?.dismiss()
            }

            // Returning false from both overloads lets the WebView load every navigated URL
            // itself, so links stay inside this activity.
            override fun shouldOverrideUrlLoading(
                p0: com.tencent.smtt.sdk.WebView?,
                p1: WebResourceRequest?
            ) = false

            override fun shouldOverrideUrlLoading(
                p0: com.tencent.smtt.sdk.WebView?,
                p1: String?
            ) = false
        }

        // The token is URL-encoded so characters such as '+' or '/' survive as query text; a URL
        // ending in "/page" becomes ".../page?token=<encoded token>".
        mLoadUrl =
            mLoadUrl + "?token=" + URLEncoder.encode(UserDao.userToken, "UTF-8")

        // the token is kept out of the log
        LogUtil.e("BaseWebUrl===>${mLoadUrl?.substringBefore("?token=")}")

        web_view.loadUrl(mLoadUrl)

        // Scripts reach the bridge as window.Android, and only methods marked @JavascriptInterface
        // are callable from the page.
        web_view.addJavascriptInterface(WebAppInterface(), "Android")
    }

    /**
     * Back first steps back in web history and consumes the key; only when there is no history
     * does the superclass handle it.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_view != null && web_view!!.canGoBack()) {
                web_view?.goBack()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        web_view?.destroy()
    }

    /**
     * Success calls the page's shareCallback(true), while cancel and error call
     * shareCallback(false); post runs the script on the view's thread whatever thread the share
     * SDK calls back on.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(media: SHARE_MEDIA?) {}

        override fun onResult(media: SHARE_MEDIA?) {
            showCenterToast("分享成功")
            web_view?.post {
                web_view?.loadUrl("javascript:shareCallback(true)")
            }
        }

        override fun onCancel(media: SHARE_MEDIA?) {
            showCenterToast("取消分享")
            web_view?.post {
                web_view?.loadUrl("javascript:shareCallback(false)")
            }
        }

        override fun onError(media: SHARE_MEDIA?, t: Throwable?) {
            // Falls back to the generic failure text when the Throwable or its message is null.
            val message = t?.message ?: "分享失败"
            showCenterToast(message)
            web_view?.post {
                web_view?.loadUrl("javascript:shareCallback(false)")
            }
        }
    }

    /**
     * Both branches build the same ShareAction with shareListener as callback; media that is
     * neither UMImage nor UMWeb is ignored without notice.
     */
    internal fun shareContent(uMMedia: BaseMediaObject, media: SHARE_MEDIA) {
        when (uMMedia) {
            is UMImage -> {
                //分享纯图
                ShareAction(this)
                    .setPlatform(media)//传入平台
                    .withMedia(uMMedia)
                    .setCallback(shareListener)
                    .share()
            }
            is UMWeb -> {
                //分享链接
                ShareAction(this)
                    .setPlatform(media)//传入平台
                    .withMedia(uMMedia)
                    .setCallback(shareListener)
                    .share()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the current page on every resume, including the first start right after initView
        // and returns from screens opened by goTask or from a share target.
        web_view.reload()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the share SDK can finish a share and deliver its callbacks to
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Bridge methods are invoked off the UI thread, so each one wraps its work in runOnUiThread
     * before touching views or starting activities.
     */
    inner class WebAppInterface {

        @JavascriptInterface
        fun onWindowBack() = runOnUiThread {
            if (web_view != null && web_view!!.canGoBack()) {
                web_view?.goBack()
            } else {
                finish()
            }
        }

        @JavascriptInterface
        fun goTask(path: String) {
            LogUtil.e("H5跳转", path)
            runOnUiThread {
                // Unknown paths do nothing. The three tab paths post EventSwitchFragment with
                // index 0, 1 or 3 and then finish, while the other paths open a screen on top and
                // keep this one.
                when (path) {
                    "POST_NEW" -> PublishDynamicActivity.actionPublishDynamic(this@BaseWebActivity)
                    "POST_LIST" -> {
                        EventBus.getDefault().post(EventSwitchFragment(1))
                        finish()
                    }
                    "RECHARGE_AMOUNT" -> RechargeActivity.actionRecharge(this@BaseWebActivity)
                    "LOGIN_OUT" -> {
                        UmengEvent.eventLoginOut()
                        UserDao.logout(this@BaseWebActivity, true)
                    }
                    "HOME" -> {
                        EventBus.getDefault().post(EventSwitchFragment(0))
                        finish()
                    }
                    "MESSAGE" -> {
                        EventBus.getDefault().post(EventSwitchFragment(3))
                        finish()
                    }
                    "USER_MODIFY_PROFILE" -> ModifyUserActivity.actionModifyUser(this@BaseWebActivity)
                }
            }
        }

        /**
         * wxFeed 微信朋友圈  wxFriend 微信好友  qqFriend qq好友  qqZone qq空间
         * 分享链接
         */
        @JavascriptInterface
        fun handleShare(type: String, body: String) {
            loge("handleShare=type=$type  body=$body")
            runOnUiThread {
                // The body is JSON parsed into ShareLinkInfo, whose url, title, description and
                // image fields feed the share.
                val shareLinkInfo = GsonUtils.fromJson(body, ShareLinkInfo::class.java)
                val web = UMWeb(shareLinkInfo.url).apply {
                    title = shareLinkInfo.title
                    description = shareLinkInfo.description
                    // The thumbnail joins a fixed base with the page-supplied image path, whereas
                    // handleShareImage uses the image value exactly as given.
                    setThumb(UMImage(this@BaseWebActivity, "https://h5.app.example/${shareLinkInfo.image}"))
                }
                // Only the two QQ types reach shareContent here; both WeChat types just show the
                // unavailable toast, and any other type does nothing.
                when (type) {
                    "wxFriend" -> { //分享至微信
                        showCenterToast(getString(R.string.wechat_share_unavailable))
                    }
                    "qqFriend" -> {  //分享至qq好友
                        shareContent(web, SHARE_MEDIA.QQ)
                    }
                    "qqZone" -> {
                        shareContent(web, SHARE_MEDIA.QZONE)
                    }
                    "wxFeed" -> { //微信朋友圈

                        showCenterToast(getString(R.string.wechat_share_unavailable))
                    }
                }
            }
        }

        /**
         * 分享和保存图片
         */
        @JavascriptInterface
        fun handleShareImage(type: String, body: String) {
            loge("handleShareImage=type=$type  body=$body")
            runOnUiThread {
                val shareLinkInfo = GsonUtils.fromJson(body, ShareLinkInfo::class.java)
                // The image field is used exactly as given, for both sharing and saving.
                val image = UMImage(this@BaseWebActivity, shareLinkInfo.image)
                when (type) {
                    "wxFriend" -> { //分享至微信
                        shareContent(image, SHARE_MEDIA.WEIXIN)
                    }
                    "qqFriend" -> {  //分享至qq好友
                        shareContent(image, SHARE_MEDIA.QQ)
                    }
                    "qqZone" -> {
                        shareContent(image, SHARE_MEDIA.QZONE)
                    }
                    "wxFeed" -> { //微信朋友圈
                        shareContent(image, SHARE_MEDIA.WEIXIN_CIRCLE)
                    }
                    "downloadImage" -> { //保存图片至相册
                        // Saves the image instead of sharing it, passing a fresh UUID on each
                        // call.
                        RxSaveImage.saveImageToGallery(
                            this@BaseWebActivity,
                            shareLinkInfo.image,
                            UUIDUtils.getUuid()
                        )
                    }
                }
            }
        }

    }


    companion object {
        private const val EXTRA_TRANSLATE = "extra_translate"
        private const val EXTRA_URL = "extra_url"

        /**
         * A null translate value is read back as the false default by initView.
         */
        fun actionWebView(activity: Context, url: String, translate: Boolean? = false) {
            val intent = Intent(activity, BaseWebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TRANSLATE, translate)
            activity.startActivity(intent)
        }
    }
}
