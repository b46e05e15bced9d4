/*
 * Runs the user search screen. It shows saved search history as chips, a grid of recommended
 * users, and a paged grid of results that takes the recommend panel's place. Pressing the keyboard
 * search key saves the query to history and starts a page-1 search. searchResult builds the
 * request from the text and the age/gender/zone filters set by the filter popup, and loadSearch
 * fills the result list. mPage is shared by the refresh listener, the load-more listener and the
 * request callbacks.
 */
package com.syratro.android.ui.activity.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.core.BasePopupView
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.manager.MessageManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.popup.SearchFilterPopup
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.ui.view.BaseTextWatcher
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.LocationUtil
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.logd
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showVipRechargePopup

import kotlinx.android.synthetic.main.activity_search.*

class IndexSearchActivity:BaseActivity(), View.OnClickListener{

    companion object {

        /**
         * Starts the screen with no extras, so every field below begins at its default.
         */
        fun actionIndexSearch(activity: Context) {
            val intent = Intent(activity, IndexSearchActivity::class.java)
            activity.startActivity(intent)
        }
    }

    // In-memory copy of the history, stored as a JSON string array through UserDao;
    // loadSearchHistory replaces it with the stored copy whenever storage holds data.
    private var mSearchList: MutableList<String> = mutableListOf()
    private lateinit var mLocationUtil: LocationUtil
    // The three filter values are set only by the filter popup; an empty string means the key is
    // left out of the request map.
    private var age: String =""
    private var gender: String=""
    private var zone: String=""
    private lateinit var mHistoryAdapter:HistoryAdapter
    // Result page number, starting at 1. A fresh search resets it, load-more raises it before the
    // request, and a failed load-more lowers it again.
    private var mPage: Int = 1
    private var mPopupView: BasePopupView? = null

    lateinit var mRecommendAdapter : SearchRecommendAdapter
    private lateinit var mResultAdapter:SearchResultAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }
    override fun getPageName(): String {
        return getString(R.string.search_page)
    }
    // The adapters are created before loadSearchRecommend and loadSearchHistory run, because those
    // methods write into them.
    override fun initView() {

        initLocation()

        iv_back.setOnClickListener(this)
        iv_screen.setOnClickListener(this)
        iv_clear_history.setOnClickListener(this)
        tv_for_another_batch.setOnClickListener(this)

        val emptyView = EmptyView(this)
        emptyView.setEmptyText(getString(R.string.search_page)+ "o(╥﹏╥)o")

        //搜索历史
        mHistoryAdapter = HistoryAdapter()
        val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        layoutManager.flexWrap = FlexWrap.WRAP
        rv_history.layoutManager = layoutManager
        rv_history.adapter = mHistoryAdapter

        // Tapping a history chip copies its text into the box, moves the cursor to the end and
        // runs a fresh page-1 search; the history order is left unchanged.
        mHistoryAdapter.setOnItemClickListener { _, _, i ->
            edt_search.setText(mHistoryAdapter.data[i])
            edt_search.setSelection(edt_search.length())
            edt_search.requestFocus()
            searchResult(true)
        }

        // Four columns; SearchRecommendAdapter caps the rows at 8, so at most two rows show.
        rv_recommend.layoutManager = GridLayoutManager(this, 4)
        mRecommendAdapter = SearchRecommendAdapter()
        mRecommendAdapter.emptyView = emptyView
        rv_recommend.adapter = mRecommendAdapter
        loadSearchRecommend()

        loadSearchHistory()

        rv_search_result.layoutManager = GridLayoutManager(this, 2)
        rv_search_result.addItemDecoration(CommonItemDecoration(40, 40, 38962))
        mResultAdapter = SearchResultAdapter()
        val emptyView2 = EmptyView(this)
        emptyView2.setEmptyImg(R.mipmap.img_empty_user)
        emptyView2.setEmptyText(getString(R.string.no_user_found))
        mResultAdapter.emptyView = emptyView2
        rv_search_result.adapter = mResultAdapter

        // Only the follow icon is registered as a child view in convert, so this handler sends a
        // follow request for that row's user.
        mRecommendAdapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.img_add_concern -> {
                    val userInfo = mRecommendAdapter.data[i]
                    follow(userInfo.id, userInfo)
                }

            }
        }

        mResultAdapter.setOnItemClickListener { _, _, i ->
            PersonCenterActivity.actionPersonCenter(this, mResultAdapter.data[i].id)
        }

        mRecommendAdapter.setOnItemClickListener { _, _, i ->
            PersonCenterActivity.actionPersonCenter(this, mRecommendAdapter.data[i].id)
        }

        // Pull-to-refresh repeats the search from page 1 with the current text and filters.
        refresh_search_result.setOnRefreshListener { searchResult(true) }

        // The page is raised before the request; on a failed request loadSearch lowers it, so the
        // next attempt asks for the same page.
        mResultAdapter.setOnLoadMoreListener({
            mPage += 1
            searchResult(false)
        }, rv_search_result)

        edt_search.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                s ?: return
                // Clearing the box while results are shown switches back to recommendations. The
                // visibility checks make the swap happen only from the results state, so later
                // edits on an empty box do nothing.
                if (s.isEmpty() && ll_search_recommend.visibility == View.GONE && refresh_search_result.visibility == View.VISIBLE) {
                    ll_search_recommend.visibility = View.VISIBLE
                    refresh_search_result.visibility = View.GONE
                }
            }

        })

        // Only the IME search action is handled. Every path returns false, so the editor's own
        // handling still runs after this one.
        edt_search.setOnEditorActionListener { _, p1, _ ->
            if (p1 == EditorInfo.IME_ACTION_SEARCH) {
                val s = edt_search.text.toString()
                if (TextUtils.isEmpty(s)) {
                    showMessage(R.string.search_hint)
                    return@setOnEditorActionListener false
                }
                // A repeated query is not added twice. The list keeps insertion order and is saved
                // in full on each new entry.
                if(!mSearchList.contains(s)){
                    mSearchList.add(s)
                    UserDao.saveSearchData(GsonUtils.toJson(mSearchList))
                }

                // Re-reads the just-saved JSON into mSearchList and refreshes the chips, making
                // the history row visible.
                loadSearchHistory()
                KeyboardUtils.hideSoftInput(edt_search)
                searchResult(true)
            }
            return@setOnEditorActionListener false
        }

    }

    private fun initLocation() {
        mLocationUtil = LocationUtil()
        mLocationUtil.startLocate(this)
        mLocationUtil.setLocationCallBack(object : LocationUtil.ILocationCallBack {
            // A null location falls back to the "positioning failed" text, the same value the
            // failure callback writes.
            override fun onSuccess(str: String?, lat: Double, lgt: Double, aMapLocation: AMapLocation?) {
                UserDao.userLocationStr = aMapLocation?.province
                        ?: (getString(R.string.positioning_failed))
            }

            override fun onFailed(errorCode: Int, errorInfo: String?) {
                UserDao.userLocationStr = getString(R.string.positioning_failed)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the location lookup started by initLocation in initView.
        mLocationUtil.stopLocation()
    }

    //搜索推荐
    private fun loadSearchRecommend() {
        // On success the recommend grid's data is replaced. A non-ok response or an error hides
        // the "another batch" button, and nothing in this method makes it visible again.
        Api.getBaseModel()
            .subscribe(this, Api.getApiService().getSearchRecommend(),
                object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>> {
                    override fun onNext(response: BaseResponse<BasePageResponse<AnchorInfo>>) {
                        val data = response.data
                        if (response.isOk && data != null) {
                            mRecommendAdapter.setNewData(data.records)

                        } else {
                            tv_for_another_batch.visibility = View.GONE
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        tv_for_another_batch.visibility = View.GONE
                    }
                })
    }

    //搜索历史
    private fun loadSearchHistory() {
        // When storage returns null, mSearchList keeps its current contents. After a clear, that
        // list is already empty, so the row hides.
        UserDao.getSearchData()?.let{
            mSearchList = GsonUtils.fromJson(it,Array<String>::class.java).toMutableList()
        }
        if (mSearchList.isNotEmpty()) {
            rl_history.visibility = View.VISIBLE
            mHistoryAdapter.setNewData(mSearchList)
        } else {
            rl_history.visibility = View.GONE
        }
    }

    //搜索结果
    private fun searchResult(isrequest: Boolean) {
        // Only fresh searches reset the page. For example, after two load-mores mPage is 3, and a
        // refresh sends page 1 while a third load-more sends 4.
        if (isrequest) {
            mPage = 1
        }
        // Keys are added only for non-empty values. With text typed and only age chosen, the map
        // holds page, word and age; with nothing typed it holds just page plus any set filters.
        val map = HashMap<String, Any>()
        map["page"] = mPage
        val s = edt_search.text.toString()
        if (!TextUtils.isEmpty(s)) {
            map["word"] = s
        }

        if (!TextUtils.isEmpty(age)) {
            map["age"] = age
        }

        if (!TextUtils.isEmpty(gender)) {
            map["gender"] = gender
        }

        if (!TextUtils.isEmpty(zone)) {
            map["zone"] = zone
        }

        loadSearch(map, isrequest)
    }

    private fun loadSearch(params: HashMap<String, Any>, isRequest: Boolean) {
        Api.getBaseModel()
            .subscribe(this, Api.getApiService().getSearch(params),
                object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>> {
                    override fun onNext(response: BaseResponse<BasePageResponse<AnchorInfo>>) {
                        // The refresh spinner stops on every response, whether it was a refresh, a
                        // fresh search or a load-more.
                        refresh_search_result.isRefreshing = false
                        // Only fresh searches swap the recommend panel for the results panel; a
                        // load-more response leaves the layout as it is.
                        if (isRequest) {
                            if (ll_search_recommend.visibility == View.VISIBLE) {
                                ll_search_recommend.visibility = View.GONE
                            }
                            if (refresh_search_result.visibility == View.GONE) {
                                refresh_search_result.visibility = View.VISIBLE
                            }
                        }

                        if (response.isOk) {
                            // Page 1 replaces the list and later pages append to it; null records
                            // on a later page append an empty list.
                            if (mPage == 1) {
                                mResultAdapter.setNewData(response.data?.records)
                            } else {
                                mResultAdapter.addData(response.data?.records?: mutableListOf())
                            }
                            // An empty page ends paging; otherwise load-more is re-armed.
                            if (response.data?.records.isNullOrEmpty()) {
                                mResultAdapter.loadMoreEnd(true)
                            } else {
                                mResultAdapter.loadMoreComplete()
                            }
                        } else {
                            // A non-ok response empties the list only on page 1, stops further
                            // loading, and leaves mPage unchanged.
                            if (mPage == 1) {
                                mResultAdapter.setNewData(mutableListOf())
                            }
                            mResultAdapter.loadMoreEnd(true)
                        }
                    }

                    // A failed fresh search keeps the current list and panels. Only a failed
                    // load-more rolls back the page and marks the load as failed.
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        refresh_search_result.isRefreshing = false
                        if (!isRequest) {
                            mPage -= 1
                            mResultAdapter.loadMoreFail()
                        }
                    }
                })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_screen -> {
                UmengEvent.eventSearchScreen()
                KeyboardUtils.hideSoftInput(this)

                // Users who are neither VIP nor girls get recharge popup type 0 while the
                // threshold flag is on, and no filter popup opens.
                if(!UserDao.isVip() && !UserDao.isGirl() && UserDao.vipEnableThreshold){
                    showVipRechargePopup(this, getString(R.string.vip_filter_user), 0)
                    return
                }
                // Elvis binds tighter than the comparison, so a missing VIP level counts as 0. A
                // VIP below level value 2 gets popup type 1, naming their current level text.
                if(UserDao.vipEnableThreshold && UserDao.isVip() && UserDao.userVipInfo()?.current?.value?:0 < 2 && !UserDao.isGirl()){
                    showVipRechargePopup(this, String.format(getString(R.string.vip_gold_above_filter_user), UserDao.userVipInfo()?.current?.text.toString()), 1)
                    return
                }

                // The chosen filters stay in the fields and apply to every later search, including
                // refresh and load-more, until the popup sets them again.
                SearchFilterPopup(this) { age : String, gender: String, location: String ->
                    this.age = age
                    this.gender = gender
                    this.zone = location
                    searchResult(true)
                }.showPopup(this)
            }
            R.id.iv_back -> {
                KeyboardUtils.hideSoftInput(edt_search)
                this@IndexSearchActivity.finish()
            }
            R.id.iv_clear_history -> {
                // Clearing storage first makes loadSearchHistory find nothing to reload, so the
                // emptied list hides the history row.
                UserDao.saveSearchData(null)
                mSearchList.clear()
                loadSearchHistory()
            }

            R.id.tv_for_another_batch -> {
                loadSearchRecommend()
            }
        }
    }

    //关注
    private fun follow(userId: Int, data: AnchorInfo) {
        // Used only from the recommend grid's follow icon; the error callback ignores failures, so
        // the icon stays as it was.
        Api.getBaseModel()
            .subscribe(this, Api.getApiService().concernUser(userId),
                object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(response: BaseResponse<Any>) {
                        if (response.isOk) {
                            // After a successful follow, the user is also added as a friend
                            // through MessageManager; that call's result is only logged.
                            MessageManager.addFriend(userId, {
                                logd(TAG, "添加好友成功：${it?.resultCode}, ${it?.resultInfo}")
                            })
                            // Flips the flag instead of setting it, and the full redraw updates
                            // the icon's selected state in convert.
                            data.isIs_followed = data.isIs_followed.not()
                            mRecommendAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {

                    }
                })
    }

    inner class SearchRecommendAdapter :
        BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_search_recommend) {
        /**
         * Shows at most 8 recommendations whatever the response size; at 8 or fewer the base count
         * is used, which also covers the empty view.
         */
        override fun getItemCount(): Int {
            return if (data.size > 8) {
                8
            } else super.getItemCount()
        }

        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            helper.setText(R.id.tv_charging_name, item.nick_name)
            ImageLoaderUtil.loadCircleImgWithPlaceholder(
                this.mContext,
                helper.getView(R.id.iv_search_avatar),
                item.avatar,
                if (UserDao.isGirlByGender(item.gender.value))
                    R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
            )

            // The icon's selected state shows the followed flag. Registering it as a child view
            // sends its taps to the child click handler instead of the row click.
            helper.getView<ImageView>(R.id.img_add_concern).isSelected = item.isIs_followed
            helper.addOnClickListener(R.id.img_add_concern)
        }
    }

    private inner class SearchResultAdapter :
        BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_anchor_layout) {
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            helper.setText(R.id.tv_username, item.nick_name)
            // The name is drawn red when nickNameRed accepts the user's VIP value, and white
            // otherwise, including when vip is null.
            if (UserDao.nickNameRed(item.vip?.value)) {
                helper.setTextColor(R.id.tv_username, mContext.resources.getColor(R.color.red_stroke))
            } else {
                helper.setTextColor(R.id.tv_username, mContext.resources.getColor(R.color.color_white))
            }
            helper.setText(R.id.tv_age, item.age.toString())

            ImageLoaderUtil.loadImgWithPlaceholderWithError(this.mContext, helper.getView(R.id.img_cover), item.avatar, item.gender.value, item.id)
            // Users that isGirlByGender matches show their glamour icon; all others show their
            // rich icon.
            if (UserDao.isGirlByGender(item.gender.value)) {
                ImageLoaderUtil.loadImg(this.mContext, helper.getView(R.id.img_glamour), item.stats.glamour.icon)
            } else {
                ImageLoaderUtil.loadImg(this.mContext, helper.getView(R.id.img_glamour), item.stats.rich.icon)
            }
            UserConfig.setGenderStyle(helper.getView(R.id.tv_age), item.gender.value)
        }
    }

    private inner class HistoryAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {

        /**
         * One chip per history string, in mSearchList order.
         */
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_history_name, item)
        }
    }

}
