/*
 * Full-screen guide popup that records the image/video guide as seen in UserDao as soon as it is
 * created, and closes when the guide image is tapped.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.impl.FullScreenPopupView
import com.syratro.android.R
import com.syratro.android.model.user.UserDao

/**
 * 图片视频的新手引导
 */
class GuideImageVideoPopup(context: Context) : FullScreenPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        UserDao.userImgVideoGuide = true
        val ivGuide = findViewById<ImageView>(R.id.iv_video_guide)
        ivGuide.setOnClickListener { dismiss() }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_img_video_guide
    }
}
