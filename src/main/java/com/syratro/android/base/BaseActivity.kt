/*
 * Shared base for the app's screens. onCreate sets up the window, registers with EventBus when
 * asked, inflates the layout, styles the status bar and calls the subclass's initView, then starts
 * an IM auto-login if the IM SDK is not logged in. getPageName supplies both the log tag and the
 * analytics page name. onResume and onPause report page start and end to MobclickAgent in pairs. A
 * single loading popup is created on first use and then reused.
 */
package com.syratro.android.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils
import com.lxj.xpopup.core.BasePopupView
import com.syratro.android.R
import com.syratro.android.ui.activity.SplashActivity
import com.syratro.android.utils.autoLogin
import com.syratro.android.utils.logd
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showLoadingPopup
import com.tencent.imsdk.TIMManager
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

/**
 * 解决问题：AppCompatActivity和各种乱起八糟的加一起的Activity，都继承它并实现对应的抽象方法
 * @property TAG String
 * @property mLoadingDialog BasePopupView?
 */
abstract class BaseActivity : AppCompatActivity() {
    var TAG = ""
    private var mLoadingDialog: BasePopupView?=null

    /***********************************************************************************************
     *         Activity生命周期
     ***********************************************************************************************/

    abstract fun getPageName():String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so every later log line from this activity carries the page name.
        TAG = getPageName()
        // A window feature must be requested before setContentView further down, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED )
        //防止外部唤起时再次复制已打开app
        if (this is SplashActivity && !isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                // A launcher MAIN intent that reaches a splash screen that is not the task root
                // means the app is already running underneath, so the splash closes and the
                // existing stack shows. The return also skips EventBus registration, the layout
                // and initView.
                if (this.intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        // onDestroy calls the same hook to decide whether to unregister, so an override should
        // return a fixed value.
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        setContentView(getLayoutId())
        //设置状态栏透明
        if (getTranslucentStatus()) {
            BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        }
        // true, the default, selects light status-bar mode; an override that returns null is
        // treated as false.
        BarUtils.setStatusBarLightMode(this, getDarkMode() ?: false)
        initView()
        //若未登录则自动登录（登录状态 1 表示已登录）
        if (TIMManager.getInstance().loginStatus != 1) {
            autoLogin()
        }
    }

    /**
     * 设置状态栏字体颜色
     * @return Boolean?
     */
    protected open fun getDarkMode():Boolean? = true

    /**
     * 详情页面沉浸式效果
     * @return Boolean
     */
    protected open fun getTranslucentStatus():Boolean = false


    abstract fun getLayoutId(): Int

    abstract fun initView()

    protected open fun useEventBus():Boolean = false

    override fun onDestroy() {
        logd(TAG,"onDestroy")
        super.onDestroy()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        logd(TAG,"onResume")
        super.onResume()
        // Paired with onPause so each visit is counted once under the same page name.
        MobclickAgent.onResume(this)
        MobclickAgent.onPageStart(getPageName())
    }

    override fun onPause() {
        logd(TAG,"onPause")
        super.onPause()
        MobclickAgent.onPause(this)
        MobclickAgent.onPageEnd(getPageName())
    }

    fun showMessage(msg:String?){
        showCenterToast(msg)
    }

    fun showMessage(resId: Int){
        showCenterToast(resId)
    }

    /**
     * The content text is used only when the popup is first built. Later calls show the same popup
     * with its original text.
     */
    open fun showLoading(content:String = getString(R.string.string_loading_heartbeat)) {
        // Avoids attaching a popup to an activity that is already closing.
        if (this.isFinishing) {
           return
        }
        if (mLoadingDialog==null){
            mLoadingDialog = showLoadingPopup(this,true, content)
        }
        if (mLoadingDialog != null) {
            mLoadingDialog?.show()
        }
    }

    /**
     * Only dismisses; the popup instance is kept so showLoading can show it again.
     */
    open fun hideLoading() {
        if (mLoadingDialog != null) {
             if (mLoadingDialog !=null){
                 mLoadingDialog?.dismiss()
             }
        }
    }
}
