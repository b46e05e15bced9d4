/*
 * Shows a bottom sheet for choosing and sending a gift to one user, and keeps the choice, quantity
 * and total cost in fields that every handler reads. onCreate wires the click handlers and tabs,
 * and initViews builds the paged grid and starts both catalogue requests. Tab switches go through
 * loadGiftTypeData, which swaps the adapter between the regular gift list and the box list and
 * reselects the first item. The send button passes the current gift to sendGift, and handSendState
 * then animates the gift, sends the IM message and closes the sheet. EventBus is registered in
 * onCreate and unregistered in onDismiss so recharge results can refresh the balance.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.gcssloop.widget.PagerGridLayoutManager
import com.gcssloop.widget.PagerGridSnapHelper
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.GiftBoxBean
import com.syratro.android.entity.chat.CustomGiftMsg
import com.syratro.android.entity.chat.GiftData
import com.syratro.android.entity.chat.GiftInfo
import com.syratro.android.entity.chat.GiftSendOrChargeInfo
import com.syratro.android.entity.chat.GiftsDataInfo
import com.syratro.android.entity.event.EventRechargeEnd
import com.syratro.android.entity.event.EventUpdateUserInfo
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.wallet.recharge.NobleCenterActivity
import com.syratro.android.ui.adapter.GiftAdapter
import com.syratro.android.ui.adapter.GiftBoxAdapter
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.loadSvg
import com.syratro.android.utils.sendImGiftMessage
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showGiftAnimationInWindow
import com.syratro.android.utils.showVipRechargePopup
import com.syratro.android.utils.progress.ObserverResponseListener
import com.opensource.svgaplayer.SVGAImageView
import com.rd.PageIndicatorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.roundToInt

/**
 * The single-argument constructor leaves mToUserId and mSource at 0 and mCallBack at its default,
 * so callers that send gifts need one of the secondary constructors.
 */
class GiftPopup(context: Context) : BottomPopupView(context), View.OnClickListener {

    private lateinit var  mGiftBoxAdapter: GiftBoxAdapter
    private lateinit var mGiftAdapter: GiftAdapter
    private lateinit var layoutManager: PagerGridLayoutManager
    /**
     * Recipient id, passed to the send request and used to look up the recipient's IM id for the
     * gift message.
     */
    private var mToUserId: Int = 0
    /**
     * Quantity chosen in GiftNumPopup; it starts at 1 and is multiplied by the selected gift's
     * amount wherever the total is recomputed.
     */
    private var mGiftNum = 1
    /**
     * Total cost shown to the user and copied into the send info; for example 3 of a gift with
     * amount 20 gives 60.
     */
    private var mGiftAmount = 0
    private lateinit var mTvGiftAmount: TextView
    private lateinit var mTvGiftNumView: TextView
    /**
     * Currently selected gift; it stays null until an item is chosen or a list loads, and while it
     * is null the send click does nothing.
     */
    private var mGiftInfo: GiftInfo? = null
    /**
     * Source code forwarded unchanged to the sendGifts request.
     */
    private var mSource = 0
    private var mGiftSelectIndex: Int = 0
    /**
     * Box items from getGiftBox; it stays empty until a successful, non-empty response arrives,
     * and the box tab reads it at the moment that tab is selected.
     */
    private var giftBoxs : List<GiftBoxBean> = ArrayList()
    /**
     * Default returns true, so with no callback the upgrade button always opens
     * NobleCenterActivity; its result is ignored in the charge path.
     */
    private var mCallBack: (Boolean) -> Boolean = { true }

    constructor(context: Context, toUserId: Int, source: Int) : this(context) {
        this.mToUserId = toUserId
        this.mSource = source
    }

    constructor(context: Context, toUserId: Int, source: Int, callBack: (Boolean) -> Boolean) : this(context) {
        this.mToUserId = toUserId
        this.mSource = source
        this.mCallBack = callBack
    }

    /**
     * Registration must come first so a recharge finishing while the sheet is open reaches
     * onRechargeEnd.
     */
    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        // The VIP level panel is shown only for a VIP who is not a girl and whose VIP info exists,
        // which also keeps the non-null assertion in handleVipData from failing.
        if (UserDao.isVip() && !UserDao.isGirl() && UserDao.userVipInfo() != null) {
            handleVipData()
        }
        mTvGiftAmount = findViewById(R.id.tv_gift_amount)
        mTvGiftNumView = findViewById(R.id.tv_gift_num)
        findViewById<TextView>(R.id.tv_charge).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_send_gift).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_gift_num).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_accelerated_upgrading).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close_gift_top).setOnClickListener(this)
        // initViews adds the tabs before the listener below is registered, so the automatic
        // selection of the first added tab does not trigger a second load of tab 0.
        initViews()
        findViewById<TabLayout>(R.id.tab_layout_gift).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                loadGiftTypeData(tab.position, false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Fills the balance text; it runs on its own and does not depend on the gift lists.
        loadData()
    }

    /**
     * Pairs with the register call in onCreate so the dismissed popup stops receiving events.
     */
    override fun onDismiss() {
        super.onDismiss()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it updates a TextView through loadData; failed recharges
     * leave the shown balance alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargeEnd(event: EventRechargeEnd) {
        if (event.success) {
            loadData()
        }
    }

    /**
     * 显示vip处理数据
     */
    private fun handleVipData() {
        // The VIP panel is hidden in the layout and made visible only by this method.
        val clLevelTemp = findViewById<ConstraintLayout>(R.id.constraint_layout_vip)
        clLevelTemp.visibility = View.VISIBLE

        // 获取一个LayoutParams对象
        val view = findViewById<TextView>(R.id.tv_charge_amount)
        // The cast assumes the amount text sits inside a RelativeLayout; aligning it to the parent
        // end moves it while the VIP panel is visible.
        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)

        val userVipinfo = UserDao.userVipInfo()
        val imageSvg = findViewById<SVGAImageView>(R.id.svg_level_badge)
        // The assertion relies on the check in onCreate that the VIP info is not null.
        loadSvg(imageSvg, userVipinfo!!.current.badge)

        val progressBar = findViewById<ProgressBar>(R.id.progress_bar_level)
        // The bar shows the current score as a percentage of the next level's score, rounded; for
        // example 300 of 1200 gives 25.
        progressBar.progress = ((userVipinfo.current.score_level.score.toFloat() / userVipinfo.next
            .score_level.score.toFloat()) * 100f).roundToInt()

        val tvUserLevelRankAmount = findViewById<TextView>(R.id.tv_user_level_rank_amount)
        // The gap to the next level is next score minus current score, so 1200 and 300 give 900.
        tvUserLevelRankAmount.text = "距离" + userVipinfo.next.score_level.name + "还有" + (userVipinfo.next.score_level.score - userVipinfo.current.score_level.score) +
            "经验值"
    }

    /**
     * Fetches the balance from the server; the text changes only if the response is non-null, ok
     * and carries data, and errors leave the old value.
     */
    private fun loadData() {
        Api.getBaseModel().subscribe(context, Api.getApiService().loadUserBalance(),
            object : ObserverResponseListener<BaseResponse<UserInfo.BalanceBean>> {
                override fun onNext(userInfoBaseResponse: BaseResponse<UserInfo.BalanceBean>?) {
                    if (null != userInfoBaseResponse && userInfoBaseResponse.isOk && null != userInfoBaseResponse.data) {
                        findViewById<TextView>(R.id.tv_account_balance).text = userInfoBaseResponse.data.balance.toString()
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {}
            })
    }

    /**
     * Keeps mGiftAmount in step with the label; on the box tab the label is hidden, though the
     * amount is still stored.
     */
    private fun updateGiftAmount(amount: Int) {
        mGiftAmount = amount
        val slideTabTitle = findViewById<TabLayout>(R.id.tab_layout_gift)
        // Position 2 is the third tab added in initViews, the one that uses GiftBoxAdapter.
        if (slideTabTitle.selectedTabPosition == 2) {
            mTvGiftAmount.visibility = GONE
        } else {
            mTvGiftAmount.visibility = View.VISIBLE
            mTvGiftAmount.text = "共$amount"
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_charge -> {
                XPopup.Builder(context).enableDrag(false)
                    .popupAnimation(PopupAnimation.TranslateFromBottom)
                    .asCustom(GoldCoinChargePopup(context, {
                        mCallBack(true)
                    })).show()
            }
            R.id.fl_send_gift -> {
                UmengEvent.eventSendGift()
                mGiftInfo?.let {
                    val tab = findViewById<TabLayout>(R.id.tab_layout_gift)
                    // The box flag tells the server the gift comes from the box list rather than
                    // the catalogue.
                    if (tab.selectedTabPosition == 2) {
                        sendGift(it, true)
                    } else {
                        sendGift(it, false)
                    }

                }
            }
            R.id.fl_gift_num -> {
                val popup = GiftNumPopup(context
                ) {
                    mGiftNum = it.num
                    mGiftInfo?.let { giftInfoItem -> updateGiftAmount(mGiftNum * giftInfoItem.amount) }
                    mTvGiftNumView.text = "${mGiftNum}个"
                }
                popup.showPopup(context, v!!)
            }
            R.id.tv_accelerated_upgrading -> {
                UmengEvent.eventAcceleratedUpgrading()
                // The callback can veto opening NobleCenterActivity by returning false, but the
                // sheet is dismissed either way.
                if (mCallBack(true)) {
                    NobleCenterActivity.actionNoble(context)
                }
                dismiss()
            }
            R.id.iv_close_gift_top -> dismiss()
            else -> {
            }
        }
    }

    /**
     * 赠送礼物
     */
    private fun sendGift(giftInfo: GiftInfo, isBox:Boolean) {
        // Info is built before the request so both onNext and onError can hand the same object to
        // handSendState.
        val info = GiftSendOrChargeInfo()
        info.setAmount(mGiftAmount)
        info.setNum(mGiftNum)
        info.setGiftInfo(giftInfo)
        // The server receives the quantity, not mGiftAmount; the total stays local and only
        // travels in info.
        Api.getBaseModel().subscribe(context, Api.getApiService()
            .sendGifts(mToUserId, giftInfo.id, mGiftNum, mSource, isBox),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(tBaseResponse: BaseResponse<Any>) {
                    when (tBaseResponse.code) {
                        // Response codes 10167 and 10166 both open the VIP recharge popup, with
                        // mode 2 and mode 0, after full-width commas in the message are turned
                        // into line breaks; neither path calls handSendState, so the sheet stays
                        // open.
                        10167 ->     showVipRechargePopup(context, tBaseResponse.message.replace("，", "\n"), 2)

                        10166 ->     showVipRechargePopup(context, tBaseResponse.message.replace("，", "\n"), 0)
                        else -> {

                        // For any other code the ok flag decides between success handling and a
                        // toast of the server message.
                        info.setState(tBaseResponse.isOk)

                        handSendState(info, tBaseResponse.message)
                    }
                }
            }

            // Network or parse errors are treated as a failed send and show a fixed failure
            // message.
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                info.setState(false) // 发送礼物失败
                handSendState(info, "礼物赠送失败")
            }
        })
    }

    /**
     * On success it asks listeners to refresh user info, plays the gift animation, sends the IM
     * message and closes the sheet; on failure it only shows the message as a toast.
     */
    private fun handSendState(info: GiftSendOrChargeInfo, message: String) {
        if (info.isState) {
            EventBus.getDefault().post(EventUpdateUserInfo(true))
            showGiftAnimationInWindow(
                context,
                info.giftInfo.ani, 1
            )
            // The IM text is the gift name, an x, then the count, such as Rosex3, and the payload
            // is the JSON of the gift's id, name, icon and animation together with the count.
            sendImGiftMessage(
                mToUserId, UserDao.getUserImIdById(mToUserId),
                "GIFT", info.giftInfo.name + "x" + info.num, GsonUtils.toJson(
                    CustomGiftMsg(
                        GiftData(
                            info.giftInfo.id,
                            info.giftInfo.name,
                            info.giftInfo.icon,
                            info.giftInfo.ani
                        ),
                        info.num
                    )
                )
            )
            dismiss()
        } else {
            showCenterToast(message)
        }
    }

    /**
     * Sets up three tabs and an eight-cell paged grid, starts the box request and the first
     * catalogue load, then attaches the page and item listeners.
     */
    private fun initViews() {
        findViewById<TabLayout>(R.id.tab_layout_gift).addTab(findViewById<TabLayout>(R.id.tab_layout_gift).newTab().setText("普通礼物"))
        findViewById<TabLayout>(R.id.tab_layout_gift).addTab(findViewById<TabLayout>(R.id.tab_layout_gift).newTab().setText("专属礼物"))
        findViewById<TabLayout>(R.id.tab_layout_gift).addTab(findViewById<TabLayout>(R.id.tab_layout_gift).newTab().setText("包裹"))
        // Two rows by four columns gives eight items per page, which is the 8 used in every
        // page-count calculation below.
        layoutManager = PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL)
        findViewById<RecyclerView>(R.id.recycler_gift).layoutManager = layoutManager
        val pagerGridSnapHelper = PagerGridSnapHelper()
        pagerGridSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_gift))
        mGiftAdapter = GiftAdapter()
        mGiftBoxAdapter = GiftBoxAdapter()
        // Box data arrives asynchronously; if the box tab is opened before it lands, the empty
        // view is shown.
        getGiftBox()
        // 初始化数据
        loadGiftTypeData(0, true)

        // Keeps the dot indicator in step with the page the snap helper settles on.
        layoutManager.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageSizeChanged(pageSize: Int) {
            }

            override fun onPageSelect(pageIndex: Int) {
                findViewById<PageIndicatorView>(R.id.page_indicator_view).setSelection(pageIndex)
            }
        })
        // A tap on a catalogue item makes it the selection and recomputes the total from the
        // current quantity.
        mGiftAdapter.setOnItemClickListener { _, _, i ->
            mGiftAdapter.selectIndex = i
            mGiftSelectIndex = i
            mGiftInfo = mGiftAdapter.data[i]
            mGiftAmount = mGiftNum * mGiftAdapter.data[i].amount
            updateGiftAmount(mGiftAmount)
        }

        // A tap on a box item selects the gift it wraps, so the cost comes from that gift's
        // amount.
        mGiftBoxAdapter.setOnItemClickListener { adapter, view, position ->
            mGiftBoxAdapter.selectIndex = position
            mGiftSelectIndex = position
            val selectGiftBoxBean = mGiftBoxAdapter.data[position]
            mGiftInfo = selectGiftBoxBean.gift
            mGiftAmount = mGiftNum * selectGiftBoxBean.gift.amount
            updateGiftAmount(mGiftAmount)
        }
    }

    /**
     * An empty or failed response keeps the earlier list, so a list that loaded once is never
     * cleared here.
     */
    fun getGiftBox() {
        Api.getBaseModel().subscribe(context, Api.getApiService()
            .giftBox(),
            object : ObserverResponseListener<BaseResponse<List<GiftBoxBean>>> {
                override fun onNext(tBaseResponse: BaseResponse<List<GiftBoxBean>>) {
                    if (tBaseResponse.isOk && !tBaseResponse.data.isEmpty()) {
                        giftBoxs = tBaseResponse.data
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {}
            })
    }

    /**
     * Position 2 shows the box list, while 0 and 1 show the two catalogue lists; isFirst forces a
     * network fetch instead of the cached JSON.
     */
    private fun loadGiftTypeData(position: Int, isFirst: Boolean) {
        if (position == 2){
            findViewById<RecyclerView>(R.id.recycler_gift).adapter= mGiftBoxAdapter
            // With no box data, the grid container and bottom bar are hidden and the empty text is
            // shown; the catalogue branch undoes this.
            if (giftBoxs.isEmpty()){
                findViewById<LinearLayout>(R.id.fl_gift_type_one).visibility = GONE
                findViewById<TextView>(R.id.tv_isemty).visibility = VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom).visibility = INVISIBLE
            }else{

            // Selection takes the adapter's kept selectIndex, which must be inside the new list,
            // and the assertion needs that entry to hold a gift.
            mGiftBoxAdapter.setNewData(giftBoxs)
            mGiftSelectIndex = 0
            mGiftInfo = mGiftBoxAdapter.data[mGiftBoxAdapter.selectIndex].gift
            mGiftAmount = mGiftNum * mGiftInfo!!.amount
            updateGiftAmount(mGiftAmount)
            // The page count rounds up: 13 items give 13/8 = 1 with remainder 5, so two pages.
            val count = layoutManager.itemCount
            val pageCount = count / 8
            findViewById<PageIndicatorView>(R.id.page_indicator_view).count = if (count % 8 > 0) pageCount + 1 else pageCount
            }
        }else{
        findViewById<LinearLayout>(R.id.fl_gift_type_one).visibility = VISIBLE
        findViewById<TextView>(R.id.tv_isemty).visibility = GONE
        findViewById<RelativeLayout>(R.id.rl_bottom).visibility = VISIBLE
        findViewById<RecyclerView>(R.id.recycler_gift).adapter= mGiftAdapter
        // After the first load, tab switches reuse the JSON cached in UserDao, which avoids a
        // request; an empty cache still goes to the network.
        if (!TextUtils.isEmpty(UserDao.giftInfoStr) && !isFirst) {
            val veGiftsDataInfo = GsonUtils.fromJson<GiftsDataInfo>(UserDao.giftInfoStr, object :
                TypeToken<GiftsDataInfo>() {}.type)
            when (position) {
                0 -> mGiftAdapter.setNewData(veGiftsDataInfo.gifts.giftTypeOne)
                1 -> mGiftAdapter.setNewData(veGiftsDataInfo.getGifts().giftTypeTwo)
                else -> {
                }
            }
            mGiftSelectIndex = 0
            mGiftAdapter.selectIndex = 0
            // getOrNull covers an empty list, where the gift becomes null, the total becomes 0 and
            // the send click does nothing.
            mGiftInfo = mGiftAdapter.data.getOrNull(mGiftAdapter.selectIndex)
            mGiftAmount = mGiftNum * (mGiftInfo?.amount ?: 0)
            updateGiftAmount(mGiftAmount)
            val count = layoutManager.itemCount
            val pageCount = count / 8
            findViewById<PageIndicatorView>(R.id.page_indicator_view).setCount(if (count % 8 > 0) pageCount + 1 else pageCount)
        } else {
            // Any failure is ignored, so the grid keeps whatever list it showed before.
            Api.getBaseModel().subscribe(context, Api.getApiService()
                .loadAllGifts(),
                object : ObserverResponseListener<BaseResponse<GiftsDataInfo>> {
                    override fun onNext(tBaseResponse: BaseResponse<GiftsDataInfo>) {
                        if (tBaseResponse.isOk && tBaseResponse.data != null) {
                            // Caching the whole response lets later tab switches, including in
                            // later popups, read both catalogue lists without a request.
                            GsonUtils.toJson(tBaseResponse.data).also { UserDao.giftInfoStr = it }

                            when (position) {
                                0 -> mGiftAdapter.setNewData(tBaseResponse.data.gifts.giftTypeOne)
                                1 -> mGiftAdapter.setNewData(tBaseResponse.data.getGifts().giftTypeTwo)
                                else -> {
                                }
                            }
                            mGiftSelectIndex = 0
                            mGiftAdapter.selectIndex = 0
                            mGiftInfo = mGiftAdapter.data.getOrNull(mGiftAdapter.selectIndex)
                            mGiftAmount = mGiftNum * (mGiftInfo?.amount ?: 0)
                            updateGiftAmount(mGiftAmount)
                            val count = layoutManager.itemCount
                            val pageCount = count / 8
                            // Same rounding-up page count as above, taken from the layout
                            // manager's item count after the new data is set.
                            findViewById<PageIndicatorView>(R.id.page_indicator_view).setCount(if (count % 8 > 0) pageCount + 1 else pageCount)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {}
                })
        }
    }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_gift_popup
    }
}
