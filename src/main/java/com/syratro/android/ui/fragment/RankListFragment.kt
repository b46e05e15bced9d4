/*
 * Shows a leaderboard for the rank type passed in the fragment arguments: the top three entries go
 * into fixed header slots, the rest go into a list, and a panel shows the current user's own
 * standing. On lazy load, loadData reads the type, wires the views, then fetches both the board
 * and the user's rank. Switching the week/month radio refetches both for the new period. Board
 * results pass through handleRankData, which clears the three header slots, refills them from the
 * first entries and hands the remainder to the adapter. Every request reads the shared mPeriodType
 * and mRankType.
 */
package com.syratro.android.ui.fragment

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseLazyFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.res.ResourceUtil
import com.syratro.android.entity.home.MyRankInfo
import com.syratro.android.entity.home.RankInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.progress.ObserverResponseListener

import de.hdodenhof.circleimageview.CircleImageView

class RankListFragment : BaseLazyFragment() {
    private lateinit var mRankAdapter: RankAdapter
    /**
     * The three slot arrays are indexed 0..2 for first, second and third place and are filled in
     * initView, so loadHeadRank must not run before initView.
     */
    private val usernameTextView = arrayOfNulls<TextView>(3)
    private val headImage = arrayOfNulls<ImageView>(3)
    private val numberTextView = arrayOfNulls<TextView>(3)
    /**
     * This period is used by the first requests, and the radio listener overwrites it.
     */
    private var mPeriodType = "week"
    private var mRankType = "rich"

    override fun getLayoutId(): Int = R.layout.fragment_rank_list

    override fun init() {}

    override fun loadData() {
        super.loadData()
        // A missing argument yields an empty string, which matches neither "rich" nor "glamour" in
        // loadMyRank or in the placeholder gender check.
        mRankType = arguments?.getString(EXTRA_RANK_TYPE) ?: ""
        initView()
        loadRankList()
        loadMyRank()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // An empty StateListDrawable draws no radio indicator, leaving only the button's text and
        // background.
        requireView().findViewById<RadioButton>(R.id.rb_week_rank).buttonDrawable = StateListDrawable()
        requireView().findViewById<RadioButton>(R.id.rb_month_rank).buttonDrawable = StateListDrawable()

        numberTextView[0] = requireView().findViewById(R.id.tv_number_one)
        numberTextView[1] = requireView().findViewById(R.id.tv_number_two)
        numberTextView[2] = requireView().findViewById(R.id.tv_number_three)
        usernameTextView[0] = requireView().findViewById(R.id.tv_username_one)
        usernameTextView[1] = requireView().findViewById(R.id.tv_username_two)
        usernameTextView[2] = requireView().findViewById(R.id.tv_username_three)
        headImage[0] = requireView().findViewById<CircleImageView>(R.id.img_head_one)
        headImage[1] = requireView().findViewById<CircleImageView>(R.id.img_head_two)
        headImage[2] = requireView().findViewById<CircleImageView>(R.id.img_head_three)
        requireView().findViewById<RecyclerView>(R.id.recycler_rank).layoutManager = LinearLayoutManager(mActivity)
        mRankAdapter = RankAdapter()
        mRankAdapter.setHeaderAndEmpty(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_rank).adapter = mRankAdapter
        // The clicked row's user opens the person center screen.
        mRankAdapter.setOnItemClickListener {_, _, position ->
            val user = mRankAdapter.data[position].user
            PersonCenterActivity.actionPersonCenter(mActivity,user.id)
        }
        requireView().findViewById<RadioGroup>(R.id.rg_rank_period).
                setOnCheckedChangeListener { _, checkedId ->
                    when(checkedId){
                        // The period is updated before both requests so that they read the new
                        // value.
                        R.id.rb_week_rank -> {
                            mPeriodType = "week"
                            loadRankList()
                            loadMyRank()
                        }
                        R.id.rb_month_rank -> {
                            mPeriodType = "month"
                            loadRankList()
                            loadMyRank()
                        }
                    }
                }

    }

    /**
     * 加载排行榜
     */
    private fun loadRankList(){
        val map = HashMap<String,Any>()
        map["rank_type"] = mRankType
        map["period_type"] = mPeriodType
        // A failed status and a network error both pass null, which clears the header slots and
        // the list.
        Api.getBaseModel().subscribe(mActivity,Api.getApiService().getRank(map),object : ObserverResponseListener<BaseResponse<List<RankInfo>>>{
            override fun onNext(respone: BaseResponse<List<RankInfo>>) {
                if (respone.isOk()){
                    handleRankData(respone.data)
                }else{
                    handleRankData(null)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                handleRankData(null)
            }
        })
    }

    /**
     * 处理排行榜数据
     */
    private fun handleRankData(rankList: List<RankInfo>?){
        //清空头部
        for (i in 0..2){
            // All three slots are reset first so that a shorter result does not leave stale
            // entries from the previous period.
            loadHeadRank(null,i)
        }
        if (rankList !=null && rankList.isNotEmpty()){
            // For example, with 2 entries slots 0 and 1 are filled, slot 2 stays cleared and the
            // list is emptied.
            if (rankList.size <=3){
                var position = 0
                for (rank in rankList){
                    loadHeadRank(rank,position)
                    position+=1
                }
                //清空数据列表
                mRankAdapter.setNewData(ArrayList())
            }else{
                var position = 0
                //头部数据
                for (rank in rankList.subList(0,3)){
                    loadHeadRank(rank,position)
                    position+=1
                }
                //列表数据
                mRankAdapter.setNewData(rankList.drop(3))
            }
        }else{
            mRankAdapter.setNewData(ArrayList())
        }

    }

    /**
     *  加载头部用户
     *  rankInfo 为空时，即清空排行
     */
    private fun loadHeadRank(rankInfo: RankInfo?,position : Int){
        // A null rankInfo clears the slot: the name becomes null, the number shows "0" and the
        // click does nothing.
        val user = rankInfo?.user
        // The avatar loads only while the fragment is attached to an activity, but the text
        // updates happen either way.
        activity?.let {
            // Without a user, the placeholder gender is derived from the rank type
            val gender = user?.gender?.value ?: if (mRankType == "rich") 1 else 0
            ImageLoaderUtil.loadCircleImgWithPlaceholder(it,
                    headImage[position]!!,
                    user?.avatar,
                    if (UserDao.isGirlByGender(gender)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
        }
        usernameTextView[position]?.text = user?.nick_name
        numberTextView[position]?.text = rankInfo?.rank_value?.toString() ?: "0"
        headImage[position]?.setOnClickListener {
            // The listener uses the rankInfo captured when the slot was filled, so a cleared slot
            // opens nothing.
            rankInfo?.user?.let { user -> PersonCenterActivity.actionPersonCenter(mActivity, user.id)  }
        }
    }

    /**
     * 加载我的排行
     */
    private fun loadMyRank(){
        // The request is skipped for "rich" when isGirl is true and for "glamour" when it is
        // false. In those cases the own-rank views keep whatever they showed before, while any
        // other type always requests.
        if (mRankType == "rich" && UserDao.isGirl()){
            return
        }
        if (mRankType == "glamour" && !UserDao.isGirl()){
            return
        }
        val map = HashMap<String,Any>()
        map["rank_type"] = mRankType
        map["period_type"] = mPeriodType
        map["user_id"] = UserDao.userId
        Api.getBaseModel().subscribe(mActivity,Api.getApiService().getMyRank(map),object : ObserverResponseListener<BaseResponse<MyRankInfo>>{
            override fun onNext(baseResponse: BaseResponse<MyRankInfo>) {
                if (baseResponse.isOk() && baseResponse.data!=null){
                    val info = baseResponse.data
                    ImageLoaderUtil.loadCircleImgWithPlaceholder(mActivity,requireView().findViewById<ImageView>(R.id.iv_user_avatar),info.user.avatar,if (UserDao.isGirl()) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
                    requireView().findViewById<TextView>(R.id.tv_mine_username).text = info.user.nick_name
                    requireView().findViewById<TextView>(R.id.tv_mine_number).text = info.rank_value.toString()
                    // A ranking below 1 shows the not_rank string, so 0 shows that text and 5
                    // shows "5".
                    requireView().findViewById<TextView>(R.id.tv_user_rank).text = if (info.ranking < 1 ) ResourceUtil.getString(mActivity,R.string.not_rank) else info.ranking.toString()
                }

            }

            // Errors leave the own-rank panel unchanged, as does a failed or empty response in
            // onNext.
            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    private inner class RankAdapter : BaseQuickAdapter<RankInfo,BaseViewHolder>(R.layout.item_rank_layout){
        override fun convert(helper: BaseViewHolder, item: RankInfo) {
            // Header slots cover places 1 to 3, so list numbering starts at 4, and layoutPosition
            // 0 shows "4".
            helper.setText(R.id.tv_rank,(helper.layoutPosition + 4).toString())
            helper.setText(R.id.tv_username,item.user.nick_name)
            helper.setText(R.id.tv_number,item.rank_value.toString())
            ImageLoaderUtil.loadCircleImgWithPlaceholder(
                    mContext,helper.getView<ImageView>(R.id.iv_rank_avatar),
                    item.user.avatar,
                    if (UserDao.isGirlByGender(item.user.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
        }
    }

    companion object {
        private const val EXTRA_RANK_TYPE  = "extra_rank_type"

        /**
         * The rank type is stored in the arguments and read back in loadData on lazy load.
         */
        fun getInstance(rankType : String) : RankListFragment{
            val fragment = RankListFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_RANK_TYPE, rankType)
            fragment.arguments = bundle
            return fragment
        }
    }


}
