/*
 * Displays a loading popup with an SVGA animation and an animated status text. It runs the given
 * callback each time it is dismissed. A missing or null content string falls back to the default
 * text.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.utils.AnimationUtils
import com.syratro.android.utils.loadSvg
import com.opensource.svgaplayer.SVGAImageView

class LoadingPopup : CenterPopupView {

    private var mContent = "心跳加速中"

    constructor(context: Context) : super(context)

    constructor(context: Context, content: String? = "心跳加速中", callBack: () -> Unit) : this(context) {
        mContent = content ?: "心跳加速中"
        mCallBack = callBack
    }

    override fun onShow() {
        super.onShow()
        // Loaded in onShow, so the animation restarts on every showing.
        loadSvg(findViewById<SVGAImageView>(R.id.loading_svgaImage), "svg_loading.svga")
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_loading_popup
    }

    override fun onCreate() {
        super.onCreate()
        val contentTv = findViewById<TextView>(R.id.tv_loading_des)
        AnimationUtils.loadingAnimation(contentTv, mContent)
    }

    private var mCallBack: () -> Unit = {}

    /**
     * The callback runs before super.dismiss on every call, including repeated calls.
     */
    override fun dismiss() {
        mCallBack.invoke()
        super.dismiss()
    }

}
