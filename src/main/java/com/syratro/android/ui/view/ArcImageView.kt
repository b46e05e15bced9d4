/*
 * Image view that clips its drawing to a shape with a curved bottom edge. The sides run straight
 * down to 65dp above the bottom. From there a quadratic curve, pulled toward the bottom center,
 * joins them.
 */
package com.syratro.android.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.SizeUtils

/**
 * 图像下方带弧度
 */
class ArcImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val mArcHeight = SizeUtils.dp2px(65F)

    override fun onDraw(canvas: Canvas?) {
        var path = Path()
        var mHeight = height - mArcHeight
        path.moveTo(0F, 0F)//左上角
        path.lineTo(0F, mHeight.toFloat())//左下角
        // The control point sits on the bottom edge, but a quadratic curve only gets halfway
        // there. With height 400 and an arc height of 195 px, the ends are at y 205 and the lowest
        // point is at 302.5.
        path.quadTo((width / 2).toFloat(), height.toFloat(), width.toFloat(), mHeight.toFloat())//弧形底边
        path.lineTo(width.toFloat(), 0F)//右上角
        path.close();//闭合
        // The clip must be set before super.onDraw so that the image is drawn inside the path.
        canvas?.clipPath(path)//裁剪
        super.onDraw(canvas)
    }

}
