/*
 * Shows a guide message as an image stacked above the text view made by the parent class, then
 * adds that container to the message group. The image is read from a local path. If a file already
 * exists there it is shown at once; otherwise it is first downloaded from the bean's URL into that
 * path. A tap on a loaded image opens the photo viewer with the local path.
 */
package com.syratro.android.entity.guide.speechcraft

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.blankj.utilcode.util.SizeUtils
import com.syratro.android.entity.guide.speechcraft.bean.Bean
import com.syratro.android.utils.loge
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.conversation.Msg
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewActivity
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import java.io.File

class ImageSpeechcraft(bean: Bean) : TextSpeechcraft(bean) {

    override fun renderTo(
        context: Context,
        parent: ICustomMessageViewGroup,
        info: MessageInfo?
    ) {
        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL

        val imageView = ImageView(context)
        val relativeLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        // Fixed 100dp square. The padding set next sits inside it, leaving 72dp by 90dp for the
        // picture.
        relativeLayoutParams.width = SizeUtils.dp2px(100f)
        relativeLayoutParams.height = SizeUtils.dp2px(100f)
        imageView.layoutParams = relativeLayoutParams
        imageView.setPadding(SizeUtils.dp2px(14f), SizeUtils.dp2px(10f), SizeUtils.dp2px(14f), 0)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        // The click listener is attached only once the file is available, so taps before that do
        // nothing.
        downloadImage(bean.index2ImageUrl()) { path ->
            GlideEngine.loadCornerImage(imageView, path, null, 10f)
            imageView.setOnClickListener {
                val intent = Intent(context, PhotoViewActivity::class.java)
                // Needed because the given context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("image_data", path)
                intent.putExtra("self_message", false)
                context.startActivity(intent)
            }
        }

        // Added image first, then text, so the vertical layout puts the picture on top.
        contentView.addView(imageView)
        contentView.addView(createTextView(context))
        parent.addMessageContentView(contentView)
    }

    // Uses the cached file when present, otherwise downloads it first.
    private fun downloadImage(imageUrl: String, callback: (String) -> Unit) {
        val path = bean.index2Path()
        // Any existing file at the path is reused without checking its contents.
        if (File(path).exists()) {
            callback(path)
        } else {
            Msg.downloadToFile(4, imageUrl, path, null, object :
                TIMCallBack {
                override fun onSuccess() {
                    callback(path)
                }

                // Failure is only logged and the callback is not called, so the image view stays
                // blank and unclickable.
                override fun onError(p0: Int, p1: String?) {
                    loge(TAG, "downloadImage.onError: $p0, $p1")
                }
            })
        }
    }
}
