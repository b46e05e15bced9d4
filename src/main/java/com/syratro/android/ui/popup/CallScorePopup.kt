/*
 * Centered dialog that lets the user rate a call with stars and up to two labels, then posts the
 * result. onCreate fetches label lists from the server, one list per star level, and shows the
 * five-star list first. Moving the rating bar swaps the adapter's data to the list for that star
 * count. Tapping a label toggles its check flag, and the score button needs at least one checked
 * label whenever any are shown. callScore sends user id, stars, comma-joined tags and duration,
 * and the callback runs whether the request succeeds, fails or errors.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.RatingLabelInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import me.zhanghai.android.materialratingbar.MaterialRatingBar

/**
 * Description: 打分弹窗
 */
class CallScorePopup(context: Context): CenterPopupView(context) {

    private lateinit var mLabelAdapter: LabelAdapter
    /**
     * Stays a no-op when only the primary constructor is used; otherwise runs after the rating
     * request returns on any outcome.
     */
    private var mCallBack = {}
    /**
     * Background drawables for checked labels; convert picks an index from 0..5, so this list must
     * keep six entries.
     */
    private var colorDrawableList = mutableListOf(
            R.drawable.shape_color_1,
            R.drawable.shape_color_2,
            R.drawable.shape_color_3,
            R.drawable.shape_color_4,
            R.drawable.shape_color_5,
            R.drawable.shape_color_6
    )

    /**
     * Delegates to the primary constructor first, whose property initializers run before these
     * assignments, so the stored values are kept.
     */
    constructor(context: Context,
                userId: Int,
                duration: Long,
                callBack: () -> Unit
    ) : this(context) {
        mCallBack = callBack
        mUserId = userId
        mDuration = duration
    }

    /**
     * Outer index is star count minus one; empty until loadRatingScore gets an OK response.
     */
    private var mLabelList: List<List<String>> = emptyList()

    private var mUserId: Int = 0
    private var mDuration: Long = 0


    override fun getImplLayoutId() = R.layout.layout_call_score

    override fun onCreate() {
        super.onCreate()

        // Starts at 5 to match the five-star list loaded first; read by the score button when it
        // is tapped.
        var ratingNum: Int = 5

        val mRecyclerView = findViewById<RecyclerView>(R.id.rv_labels)

        findViewById<MaterialRatingBar>(R.id.rat_score).onRatingBarChangeListener = object: RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                ratingNum = rating.toInt()
                // toInt truncates, so 3.5 stars gives ratingNum 3 and shows mLabelList[2]; a
                // rating of 0 is skipped because index -1 is out of range.
                if (mLabelList.isNotEmpty() && ratingNum > 0){
                    mLabelAdapter.setNewData(mLabelList[ratingNum-1].map { RatingLabelInfo(it) })
                }
            }
        }

        //流式布局
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW).apply {
            flexWrap = FlexWrap.WRAP
        }
        (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mRecyclerView.layoutManager = layoutManager

        mLabelAdapter = LabelAdapter()
        mRecyclerView.addItemDecoration(CommonItemDecoration(0,40,20,0))
        mRecyclerView.adapter = mLabelAdapter

        // Must come after mLabelAdapter is assigned, since onNext writes to that lateinit adapter.
        loadRatingScore()

        mLabelAdapter.setOnItemClickListener { adapter, _, position ->
            if (mLabelAdapter.loadCheckData().size >= 2
                    && !mLabelAdapter.data[position].check){
                showCenterToast("最多选择2个标签")
            } else {
                mLabelAdapter.data[position].check =
                        !(adapter.data[position] as RatingLabelInfo).check

                mLabelAdapter.notifyItemChanged(position)
            }
        }

        //打分
        findViewById<TextView>(R.id.tv_score).setOnClickListener {
            // Scoring with no labels is allowed only when the adapter holds none, for example when
            // the label fetch failed.
            if (mLabelAdapter.loadCheckData().size < 1 && mLabelAdapter.data.size > 0){
                showCenterToast("至少选择1个标签")
            } else {
                callScore(ratingNum)
            }
        }
    }

    /**
     * Caps the dialog at four fifths of screen width, e.g. 864px on a 1080px screen.
     */
    override fun getMaxWidth() = ScreenUtils.getScreenWidth()*4/5

    //获取评分标签列表数据
    private fun loadRatingScore(){
        Api.getBaseModel().subscribe(context, Api.getApiService().loadRatingScore(),object: ObserverResponseListener<BaseResponse<List<List<String>>>>{
            override fun onNext(response: BaseResponse<List<List<String>>>) {
                if (response.isOk()){
                    mLabelList = response.data!!
                    // Expects an OK response to carry at least five lists, since index 4 is read
                    // for the default five-star rating.
                    mLabelAdapter.setNewData(mLabelList[4].map { RatingLabelInfo(it) })
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
            }
        })
    }

    //评分
    private fun callScore(score: Int){
        val paramsMap = HashMap<String,Any>()
        paramsMap["user_id"] = mUserId
        paramsMap["stars"] = score
        val tagStr = StringBuilder()
        mLabelAdapter.loadCheckData().forEach {
            tagStr.append(it).append(",")
        }
        // Drops the trailing comma, e.g. labels a and b give "a,b"; with nothing checked the
        // string stays empty.
        paramsMap["tags"] = tagStr.toString().substringBeforeLast(",")
        paramsMap["duration"] = mDuration
        Api.getBaseModel().subscribe(context,Api.getApiService().callRating(paramsMap),object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(response: BaseResponse<Any>) {
                if (response.isOk()){
                    showCenterToast("评分成功")
                } else {
                    showCenterToast(response.message)
                }
                mCallBack()
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                mCallBack()
            }
        })
    }

    private inner class LabelAdapter: BaseQuickAdapter<RatingLabelInfo, BaseViewHolder>(R.layout.item_user_tag){
        override fun convert(helper: BaseViewHolder, item: RatingLabelInfo) {
            helper.setText(R.id.tv_user_tag,item.label)
            if (item.check){
                helper.setTextColor(R.id.tv_user_tag, mContext.resources.getColor(R.color.color_white))
                // A new random color is chosen each time the row is bound, so a checked label can
                // change color when rebound.
                helper.setBackgroundRes(R.id.tv_user_tag, colorDrawableList[(0..5).random()])
            } else {
                helper.setTextColor(R.id.tv_user_tag, mContext.resources.getColor(R.color.color666666))
                helper.setBackgroundRes(R.id.tv_user_tag, R.drawable.shape_user_tag)
            }
        }

        fun loadCheckData():List<String>{
            // Keeps adapter order; both the two-label cap and the at-least-one check count this
            // list.
            return data.filter { it.check }.map { it.label }
        }
    }
}
