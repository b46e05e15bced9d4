/*
 * Shows a drawer with three single-choice label grids for age, gender and area, and passes the
 * chosen labels to a callback from the caller. onCreate gives each RecyclerView a wrapping Flexbox
 * layout, a spacing decoration and its own SearchLabelAdapter, and item clicks set that adapter's
 * selection index. The area grid also lists the user's stored location when that value is
 * non-empty. Confirm calls the callback with the age, gender and area labels in that order, then
 * dismisses the popup.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.core.DrawerPopupView
import com.syratro.android.R
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.widget.CommonItemDecoration

class SearchFilterPopup : DrawerPopupView {
    private lateinit var mAgeLabelAdapter: SearchLabelAdapter
    private lateinit var mGenderLabelAdapter: SearchLabelAdapter
    private lateinit var mAreaLabelAdapter: SearchLabelAdapter

    /**
     * The default callback does nothing, so a popup built with the context-only constructor still
     * accepts confirm and simply closes.
     */
    private var mCallBack: ((age: String, gender: String, area: String) -> Unit) = { _: String, _: String, _: String -> }
    private val ageList = mutableListOf("不限", "18-22", "22-30", "18-30", "30以上")
    private val genderList = mutableListOf("不限", "男", "女")
    private val areaList = mutableListOf("不限", "全国")

    constructor(context: Context) : super(context)

    constructor(context: Context, callBack: ((age: String, gender: String, area: String) -> Unit)) : this(context) {
        mCallBack = callBack
    }

    override fun onCreate() {
        super.onCreate()

        // 设置宽度
        findViewById<LinearLayout>(R.id.ll_filter_container).layoutParams.width = ScreenUtils.getScreenWidth() * 3 / 4

        // ROW with WRAP places labels left to right and starts a new line when a row is full, so
        // labels of different widths pack like tags.
        val ageManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        ageManager.flexWrap = FlexWrap.WRAP
        findViewById<RecyclerView>(R.id.recycler_age).layoutManager = ageManager
        findViewById<RecyclerView>(R.id.recycler_age).addItemDecoration(CommonItemDecoration(0, 40, 0, 30))
        mAgeLabelAdapter = SearchLabelAdapter()
        mAgeLabelAdapter.setNewData(ageList)
        findViewById<RecyclerView>(R.id.recycler_age).adapter = mAgeLabelAdapter

        val genderManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        genderManager.flexWrap = FlexWrap.WRAP
        findViewById<RecyclerView>(R.id.recycler_gender).layoutManager = genderManager
        findViewById<RecyclerView>(R.id.recycler_gender).addItemDecoration(CommonItemDecoration(0, 40, 0, 30))
        mGenderLabelAdapter = SearchLabelAdapter()
        mGenderLabelAdapter.setNewData(genderList)
        findViewById<RecyclerView>(R.id.recycler_gender).adapter = mGenderLabelAdapter

        val areaManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        areaManager.flexWrap = FlexWrap.WRAP
        findViewById<RecyclerView>(R.id.recycler_area).layoutManager = areaManager
        findViewById<RecyclerView>(R.id.recycler_area).addItemDecoration(CommonItemDecoration(0, 40, 0, 30))
        mAreaLabelAdapter = SearchLabelAdapter()
        // A stored location is added only when it is non-empty, and it goes after the fixed
        // entries as the last area label; a null or empty value leaves the list at two entries.
        if (!TextUtils.isEmpty(UserDao.userLocationStr)) {
            areaList.add(UserDao.userLocationStr)
        }
        mAreaLabelAdapter.setNewData(areaList)
        findViewById<RecyclerView>(R.id.recycler_area).adapter = mAreaLabelAdapter

        // Each grid keeps its own selection, and tapping the label that is already selected keeps
        // it selected instead of clearing it.
        mAgeLabelAdapter.setOnItemClickListener { _, _, i -> mAgeLabelAdapter.setSelectIndex(i) }
        mGenderLabelAdapter.setOnItemClickListener { _, _, i -> mGenderLabelAdapter.setSelectIndex(i) }
        mAreaLabelAdapter.setOnItemClickListener { _, _, i -> mAreaLabelAdapter.setSelectIndex(i) }

        findViewById<TextView>(R.id.tv_filter_confirm).setOnClickListener {
            // A grid the user never touched returns an empty string, so the callback can get ""
            // for any of the three criteria.
            mCallBack.invoke(mAgeLabelAdapter.loadSelectLabel(), mGenderLabelAdapter.loadSelectLabel(), mAreaLabelAdapter.loadSelectLabel())
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_search_filter

    private class SearchLabelAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_label) {
        /**
         * -1 means nothing is chosen, and no label is highlighted until the first click.
         */
        private var selectIndex = -1

        /**
         * The TextView is marked selected only when its adapter position equals selectIndex, so
         * the item layout's selected state shows the choice.
         */
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_search_label, item)
            (helper.getView<View>(R.id.tv_search_label) as TextView).isSelected = selectIndex == helper.adapterPosition
        }

        fun setSelectIndex(index: Int) {
            selectIndex = index
            // Every row is rebound, so the old label loses its highlight while the new one gains
            // it.
            notifyDataSetChanged()
        }

        fun loadSelectLabel(): String {
            if (selectIndex == -1) return ""
            return data[selectIndex]
        }
    }
}
