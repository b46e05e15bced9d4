/*
 * Shows a centered popup that lays out the guide's recommended anchors in a three-column grid.
 * Tapping start flips every avatar in a staggered sequence, then flips one randomly chosen item
 * again. The popup and its inner adapter share the timing fields millisecond and anmotionTime, and
 * the adapter's two flags decide which flip convert runs on each rebind. The final flip registers
 * the popup as AnimUtil's start-video listener; onStart then reports 1 to the callback, dismisses
 * and places a video call, while a dismissal without it reports 0.
 */
package com.syratro.android.ui.popup

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.entity.GuideUserInfo
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.manager.CallManager
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.AnimUtil
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.showBottomPopup
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.layout_onekey_welfare.view.*
import java.util.concurrent.TimeUnit

class OneKeyWelfarePopup(context: Context,guideUserInfo: GuideUserInfo,private val mCallback: ((Int) -> Unit) = {}) : CenterPopupView(context), View.OnClickListener,AnimUtil.OnStartVideoListerner {

    private lateinit var mOneKeyAdapter: OneKeyAdapter
    private var anchorInfos: List<AnchorInfo> ? = guideUserInfo.beauty
    private var mContent:String?  = null
    private var mContentList :List<ItemBean> =  arrayListOf<ItemBean>()
    private var isConfirm: Boolean = false
    private var mCanBuy: Boolean = false
    private var millisecond:Long = 300
    private var anmotionTime:Long = 500
    override fun onCreate() {
        super.onCreate()
        (rv_recommend_onekey.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_recommend_onekey.layoutManager = GridLayoutManager(context, 3)
        mOneKeyAdapter = OneKeyAdapter()
        rv_recommend_onekey.adapter = mOneKeyAdapter
        rv_recommend_onekey.addItemDecoration(CommonItemDecoration(0, 20, 16, 16))

        loadRecommendData()

        findViewById<TextView>(R.id.tv_start).setOnClickListener(this)
    }
    /**
     * 加载推荐列表
     */
    private fun loadRecommendData() {
        // A null beauty list gives an empty grid, and the start button then does nothing because
        // of its size check.
        mOneKeyAdapter.setNewData(anchorInfos?: arrayListOf<AnchorInfo>())
    }

    override fun onDismiss() {
        super.onDismiss()
        // onStart sets isConfirm before dismissing, so after a call the callback gets only 1, not
        // 0 as well.
        if (!isConfirm) {
            mCallback?.invoke(0)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){

            R.id.tv_select_message -> {

                if (UserDao.isGirl()) {//女性才能操作
                    // The chosen index picks an entry of mContentList, whose text becomes mContent
                    // and is shown in tv_content.
                    showBottomPopup(context as Activity, mContentList.toMutableList()) {
                        mContent = mContentList[it].content
                        tv_content.text = mContent
                    }
                }

            }

            R.id.tv_start -> {
                if (mOneKeyAdapter.data.size > 0) {
                    mOneKeyAdapter.startAnimotion()
                    // Nothing in this class enables the button again, so the sequence runs once
                    // per popup.
                    tv_start.isEnabled = false

                    val s =  0 until mOneKeyAdapter.data.size
                    // Waits for every staggered start plus two extra steps and anmotionTime; with
                    // 6 items that is (6+2)*300+500 = 2900 ms, while the last staggered start is
                    // at 1500 ms.
                    Observable.timer((mOneKeyAdapter.data.size + 2) * millisecond + anmotionTime, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete {
                                // The range was fixed at tap time and is non-empty because of the
                                // size check, so random() always has an index to return.
                                mOneKeyAdapter.startItemAnimotion(s.random())
                            }
                            .subscribe()
                }
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_onekey_welfare

    inner class OneKeyAdapter : BaseQuickAdapter<AnchorInfo,BaseViewHolder>(R.layout.item_concern_recommend_welfare){
        /**
         * While both flags are true, each bind starts the all-items flip; startItemAnimotion
         * clears animatorstartAll so later binds run the single-item flip instead.
         */
        var animatorstartAll:Boolean = true
        var animatorstart:Boolean = false
        /**
         * Counts binds made during the all-items phase and sets each one's delay: 0, 300, 600 ms
         * and so on.
         */
        var pos:Int = 0
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext,helper.getView<View>(R.id.iv_user_avatar) as ImageView,item.avatar,
                    if (UserDao.isGirlByGender(item.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
            if (animatorstart&&animatorstartAll){
                Observable.timer(pos++ * millisecond, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            AnimUtil.FlipAnimatorXViewShow(helper.getView<View>(R.id.iv_user_avatar),helper.getView<View>(R.id.iv_user_avatar_2),helper.getView<View>(R.id.iv_user_avatar_3),anmotionTime,-1)
                        }
                        .subscribe()


            }else{
                if (!animatorstartAll){

                    // Flips in the opposite direction from the all-items flip and passes the
                    // anchor's id instead of -1.
                    AnimUtil.FlipAnimatorXViewShow(helper.getView<View>(R.id.iv_user_avatar_2),helper.getView<View>(R.id.iv_user_avatar),helper.getView<View>(R.id.iv_user_avatar_3),anmotionTime,item.id)
                    // Registers this popup with AnimUtil so its onStart can be invoked after this
                    // flip.
                    AnimUtil.setOnStartVideoListerner(this@OneKeyWelfarePopup)
                }
            }
        }
        /**
         * 获取选中数据
         */
        fun loadSelectData(): String {
            val sb = StringBuilder()
            data.forEach {
                if (it.isSelect)
                    sb.append("${it.id},")
            }
            // Drops the trailing comma: selected ids 3 and 7 build "3,7," which becomes "3,7";
            // with nothing selected the result is empty.
            return sb.toString().substringBeforeLast(",")
        }
        fun startAnimotion(){
            animatorstart = true
            notifyDataSetChanged()
        }
        fun startItemAnimotion(position:Int){
            animatorstart = true
            animatorstartAll = false
            notifyItemChanged(position)
        }

    }

    // Sets isConfirm first so the later onDismiss skips reporting 0; the context must be a
    // FragmentActivity for the call.
    override fun onStart(userId: Int) {
        isConfirm = true
        mCallback?.invoke(1)
        dismiss()
        context.apply {
            CallManager.call(this as FragmentActivity,userId,  CallManager.CallType.VIDEO_EXP)
        }
    }

}
