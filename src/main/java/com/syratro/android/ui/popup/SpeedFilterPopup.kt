/*
 * Lets the user pick a price and a score on two range seek bars, then passes the left thumb value
 * of each to the callback when they confirm. Price tick labels come from a JSON string array in
 * UserDao.chatPriceArray. The price bar gets one step drawable per label and a range running from
 * the first label to the last, parsed as floats. The score bar gets four step drawables.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.jaygoo.widget.RangeSeekBar
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.model.user.UserDao

/**
 * 速配过滤条件筛选弹窗
 */
class SpeedFilterPopup(context: Context) : CenterPopupView(context) {

    private var mCallBack: (Int, Int) -> Unit = { _, _ -> }

    constructor(context: Context, callBack: (Int, Int) -> Unit) : this(context) {
        this.mCallBack = callBack
    }

    override fun onCreate() {
        super.onCreate()

        val close = findViewById<ImageView>(R.id.iv_close_filter)
        close.setOnClickListener {
            dismiss()
        }
        val scoreSeekBar = findViewById<RangeSeekBar>(R.id.seek_bar_score)
        val priceSeekBar = findViewById<RangeSeekBar>(R.id.seek_bar_price)

        // Example: ["10","20","50"] gives three labels, two steps and a range of 10f to 50f.
        val priceList = GsonUtils.fromJson(UserDao.chatPriceArray, Array<String>::class.java)
        priceSeekBar.setTickMarkTextArray(priceList as Array<CharSequence>)
        val priceDrawable = mutableListOf<Int>().apply {
            repeat(priceList.size) {
                add(R.drawable.shape_ring)
            }
        }
        // One fewer step than labels, since steps count the gaps between tick marks.
        priceSeekBar.setSteps(priceDrawable.size - 1)
        // Every bound label must parse as a float; the first and last labels set the bar's minimum
        // and maximum.
        priceSeekBar.setRange(priceList?.get(0)?.toFloat()!!, priceList[priceDrawable.size - 1]?.toFloat()!!)
        priceSeekBar.setStepsDrawable(priceDrawable)

        val scoreDrawable = mutableListOf(
            R.drawable.shape_ring,
            R.drawable.shape_ring,
            R.drawable.shape_ring,
            R.drawable.shape_ring
        )
        scoreSeekBar.setStepsDrawable(scoreDrawable)

        val confirm = findViewById<TextView>(R.id.tv_confirm_filter)
        confirm.setOnClickListener {
            var score = scoreSeekBar.leftSeekBar.progress.toInt()
            // A score of 0 passes unchanged, while any positive score gets 2 added, for example 1
            // becomes 3 and 3 becomes 5.
            score = if (score > 0) score.plus(2) else score

            // Only the left thumbs are read, with price first and score second.
            mCallBack.invoke(
                priceSeekBar.leftSeekBar.progress.toInt(),
                score
            )
            dismiss()
        }

    }

    override fun getImplLayoutId(): Int = R.layout.layout_speed_filter
}
