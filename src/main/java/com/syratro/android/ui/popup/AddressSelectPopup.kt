/*
 * Shows a bottom sheet for picking a city in two steps: a vertical list of provinces and a
 * three-column grid of that province's cities. Provinces come from the local LitePal store when it
 * has any; otherwise they are fetched from the API and saved. Whichever way they arrive, the first
 * province becomes current and its cities are requested. Tapping a province changes the shared
 * cityId, moves the highlight and requests that province's cities. Tapping a city passes it to the
 * callback and closes the sheet.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.location.CityInfo
import com.syratro.android.entity.location.ProvinceInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.verticalToPosition
import kotlinx.android.synthetic.main.layout_city_picker.view.*

class AddressSelectPopup(context: Context) : BottomPopupView(context) {
    private var mProvinceAdapter: ProvinceAdapter? = null
    private var mCityAdapter: CityAdapter? = null
    // Defaults to a no-op, so a popup built with only a context just closes when a city is picked.
    private var mCallBack: (CityInfo) -> Unit = {}
    // Holds the id of the current province, not a city. It must be set before each loadCityData
    // call, which sends it; a null value is sent as an empty string.
    private var cityId: String? = null

    constructor(context: Context, callBack: (CityInfo) -> Unit) : this(context) {
        mCallBack = callBack
    }

    override fun onCreate() {
        super.onCreate()
        val linearManager = LinearLayoutManager(context)
        recycler_province.layoutManager = linearManager
        recycler_province.setHasFixedSize(true)
        mProvinceAdapter = ProvinceAdapter()
        recycler_province.adapter = mProvinceAdapter

        recycler_city.layoutManager = GridLayoutManager(context, 3)
        recycler_city.setHasFixedSize(true)
        recycler_city.addItemDecoration(CommonItemDecoration(0, 30, 20, 20))
        mCityAdapter = CityAdapter()
        recycler_city.adapter = mCityAdapter
        // Runs only after both adapters exist, because the success path fills the province adapter
        // and then the city adapter.
        loadProvinceData()

        mProvinceAdapter?.setOnItemClickListener { _, _, position ->
            cityId = mProvinceAdapter?.data?.get(position)?.id
            mProvinceAdapter?.setSelectIndex(position)
            verticalToPosition(linearManager, recycler_province, position)
            loadCityData()
        }

        // The callback and the dismissal run only when getItem returns a non-null city; otherwise
        // the popup stays open.
        mCityAdapter?.setOnItemClickListener { _, _, position ->
            val cityInfo = mCityAdapter?.getItem(position)
            cityInfo?.let {
                mCallBack(it)
                dismiss()
            }
        }
    }

    private fun loadProvinceData() {
        // The network request runs only when this returns an empty list.
        val provinceList = LitePalUtils.loadProvinceList()
        if (provinceList.isNotEmpty()) {
            mProvinceAdapter?.setNewData(provinceList)
            // Makes the first province current. This matches ProvinceAdapter's selectIndex, which
            // starts at 0, so the highlighted row and the loaded cities agree on first show.
            cityId = provinceList[0].id
            loadCityData()
        } else {
            Api.getBaseModel().subscribe(context, Api.getApiService().loadProvinceData(),
                object : ObserverResponseListener<BaseResponse<List<ProvinceInfo>>> {
                    override fun onNext(response: BaseResponse<List<ProvinceInfo>>) {
                        if (response.isOk) {
                            response.data?.let {
                                // Saved before display, so a later opening finds a non-empty local
                                // list and skips the request.
                                LitePalUtils.saveProvinceList(it)
                                mProvinceAdapter?.setNewData(it)
                                cityId = it[0].id
                                loadCityData()
                            }
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {

                    }
                })
        }
    }

    private fun loadCityData() {
        // Cities are never cached. Each province choice sends a new request, and a successful
        // reply replaces the whole grid through setNewData.
        Api.getBaseModel().subscribe(context, Api.getApiService().loadCityData(cityId ?: ""),
            object : ObserverResponseListener<BaseResponse<List<CityInfo>>> {
                override fun onNext(response: BaseResponse<List<CityInfo>>) {
                    if (response.isOk) {
                        response.data?.let {
                            mCityAdapter?.setNewData(it)
                        }
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                }
            })
    }

    inner class ProvinceAdapter : BaseQuickAdapter<ProvinceInfo, BaseViewHolder>(R.layout.item_province) {
        /**
         * Adapter position of the highlighted province row. It starts at 0 to match the province
         * made current on load.
         */
        private var selectIndex = 0
        override fun convert(helper: BaseViewHolder, item: ProvinceInfo) {
            val textView = helper.getView<TextView>(R.id.tv_province)
            textView.text = item.name
            // Compared with layoutPosition on every bind. The matching row gets bold text, true
            // for setGone on the line view and a white background; every other row gets normal
            // text, false and a transparent background.
            if (selectIndex == helper.layoutPosition) {
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                helper.setGone(R.id.tv_province_line, true)
                helper.setBackgroundColor(R.id.ll_province_container, ContextCompat.getColor(mContext, R.color.color_white))
            } else {
                textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                helper.setGone(R.id.tv_province_line, false)
                helper.setBackgroundColor(R.id.ll_province_container, Color.TRANSPARENT)
            }
        }

        // 设置选中项item --- 设置选中那条item
        fun setSelectIndex(position: Int) {
            selectIndex = position
            // Rebinds every row because both the old and the new highlighted rows change. For
            // example, moving from 0 to 3 must un-highlight row 0 and highlight row 3.
            notifyDataSetChanged()
        }
    }

    inner class CityAdapter : BaseQuickAdapter<CityInfo, BaseViewHolder>(R.layout.item_city) {
        override fun convert(helper: BaseViewHolder, item: CityInfo) {
            helper.setText(R.id.tv_city, item.name)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_city_picker
    }

}
