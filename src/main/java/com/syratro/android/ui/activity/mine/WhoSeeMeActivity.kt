/*
 * Shows a paged list of the users who viewed the current user's profile, fetched from getSeenMe
 * one page at a time into a BaseQuickAdapter with pull-to-refresh and load-more. initView reads
 * the visit count from the launching intent, decides whether identities may be shown, wires the
 * list, and makes the first request. Refresh resets mPage to 1 and load-more increments it; both
 * then call loadSeenData, which replaces the rows on page 1 and appends them otherwise. The shared
 * mVisible flag drives the adapter: when it is false, names and avatars are masked and rows cannot
 * be clicked.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.res.ResourceUtil
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.popup.NobleChargePopup
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.progress.ObserverResponseListener

/**
 * 谁看过我
 */

class WhoSeeMeActivity : BaseActivity() {

    override fun getPageName(): String {
        return getString(R.string.viewed_my_page)
    }

    companion object {
        /**
         * Key shared by actionSeeMe and initView to pass the visit count.
         */
        private const val EXTRA_SEE_NUM = "extra_see_num"

        /**
         * Starts this screen carrying seeNum; a value of 0 or below hides the count label.
         */
        fun actionSeeMe(activity: Activity, seeNum: Int) {
            val intent = Intent(activity, WhoSeeMeActivity::class.java)
            intent.putExtra(EXTRA_SEE_NUM, seeNum)
            activity.startActivity(intent)
        }
    }

    private lateinit var mSeeMeAdapter: SeeMeAdapter

    /**
     * True when visitor identities may be shown: always for girls, otherwise only for VIP users.
     * The adapter's convert reads it for every row.
     */
    private var mVisible = false

    /**
     * Page number sent to getSeenMe, starting at 1; page 1 means the response replaces the list
     * instead of extending it.
     */
    private var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_seen_me
    }

    override fun initView() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_seen_me).setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        // Defaults to 0 when the extra is missing, which hides the label; for seeNum 5 the format
        // string is filled with 5.
        val seeNum = intent.getIntExtra(EXTRA_SEE_NUM, 0)
        if (seeNum > 0) {
            findViewById<TextView>(R.id.tv_seen_me_num).visibility = View.VISIBLE
            val string = ResourceUtil.getString(this, R.string.seen_me_num)
            findViewById<TextView>(R.id.tv_seen_me_num).text = String.format(string, seeNum)
        } else {
            findViewById<TextView>(R.id.tv_seen_me_num).visibility = View.GONE
        }
        // Set before the adapter exists and before the first load, so the first rows are already
        // masked or unmasked correctly.
        mVisible = if (UserDao.isGirl()) true else UserDao.isVip()
        // The privileges button appears only when identities are hidden.
        findViewById<TextView>(R.id.tv_open_privileges).visibility = if(mVisible) View.GONE else View.VISIBLE
        mSeeMeAdapter = SeeMeAdapter()
        mSeeMeAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        findViewById<RecyclerView>(R.id.rv_seen_me).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_seen_me).adapter = mSeeMeAdapter
        loadSeenData()
        findViewById<SwipeRefreshLayout>(R.id.refresh_seen_me).setOnRefreshListener {
            // Back to the first page so onNext replaces the current rows rather than appending
            // duplicates.
            mPage = 1
            loadSeenData()
        }
        // 查看无名有权限
        findViewById<TextView>(R.id.tv_open_privileges).setOnClickListener {
            // Opens a charge popup from the bottom, with 0 as its first argument and a callback
            // that does nothing.
            XPopup.Builder(this).enableDrag(false)
                    .popupAnimation(PopupAnimation.TranslateFromBottom)
                    .asCustom(
                            NobleChargePopup(0,
                                    getString(R.string.vip_view_mystery_person),
                                    this,
                                    { _: String ->
                                        // nothing
                                    })
                    ).show()
        }
        mSeeMeAdapter.setOnLoadMoreListener({
            // Advances before requesting, so after page 1 the next load asks for page 2 and onNext
            // appends it.
            mPage++
            loadSeenData()
        }, findViewById(R.id.rv_seen_me))
        // Opens the clicked visitor's profile by id; convert disables rows when mVisible is false.
        mSeeMeAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            PersonCenterActivity.actionPersonCenter(this, mSeeMeAdapter.data[i].id)
        }
    }

    private fun loadSeenData() {
        Api.getBaseModel().subscribe(this, Api.getApiService().getSeenMe(mPage), object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>{
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                // The refresh spinner is stopped on both success and error.
                findViewById<SwipeRefreshLayout>(R.id.refresh_seen_me).isRefreshing = false
                if (t.isOk() && t.data != null) {
                    if (mPage == 1) {
                        // On page 1, null records become an empty list, which clears the old rows.
                        mSeeMeAdapter.setNewData(t.data.records ?: ArrayList())
                    } else {
                        mSeeMeAdapter.addData(t.data.records ?: ArrayList())
                    }
                    // A null or empty page ends paging with the footer hidden; otherwise the
                    // adapter may request the next page.
                    if (t.data.records.isNullOrEmpty()) {
                        mSeeMeAdapter.loadMoreEnd(true)
                    } else {
                        mSeeMeAdapter.loadMoreComplete()
                    }
                } else {
                    // A response that is not ok also ends paging, until a refresh resets mPage.
                    mSeeMeAdapter.loadMoreEnd(true)
                }
                // A fresh empty view is set after every response; the adapter shows it only while
                // it has no rows.
                val emptyView = EmptyView(this@WhoSeeMeActivity)
                emptyView.setEmptyText(getString(R.string.txt_empty) + "o(╥﹏╥)o")
                mSeeMeAdapter.emptyView = emptyView
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                findViewById<SwipeRefreshLayout>(R.id.refresh_seen_me).isRefreshing = false
                mSeeMeAdapter.loadMoreEnd(true)
            }
        }, true, false)
    }

    /**
     * Inner class so convert can read mVisible from the activity.
     */
    private inner class SeeMeAdapter : BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_seen_me){
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            // Shows the mystery-man label in place of the nickname when hidden.
            helper.setText(R.id.tv_see_nick_name, if (mVisible) item.nick_name else ResourceUtil.getString(mContext, R.string.mystery_man))
            helper.getView<View>(R.id.ll_user).visibility = if (mVisible) View.VISIBLE else View.GONE
            helper.setText(R.id.tv_age, item.age.toString())
            // Loads the real avatar only when visible; otherwise it shows just the default avatar
            // for the visitor's gender.
            if (mVisible) {
                ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView(R.id.iv_see_avatar) as ImageView, item.avatar,
                        if (UserDao.isGirlByGender(item.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
            } else {
                helper.setImageResource(R.id.iv_see_avatar, if (UserDao.isGirlByGender(item.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
            }
            // Girls show their glamour icon and others their rich icon; a missing icon becomes an
            // empty string.
            ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.img_glamour) as ImageView,
                    if (UserDao.isGirlByGender(item.gender.value)) (item.stats?.glamour?.icon ?: "") else (item.stats?.rich?.icon ?: ""))
            // time_visitted is multiplied by 1000 to turn seconds into milliseconds, then
            // formatted as month and day.
            helper.setText(R.id.tv_see_time, TimeUtils.millis2String(item.time_visitted * 1000L, "MM-dd"))
            UserConfig.setGenderStyle(helper.getView<View>(R.id.tv_age) as TextView, item.gender.value)
            // New visits get a highlighted background; the rest stay white.
            helper.itemView.setBackgroundColor(ResourceUtil.getColor(mContext, if (item.isIs_new) R.color.seen_me_list_bg else R.color.text_white))
            helper.itemView.isEnabled = mVisible
        }
    }

}
