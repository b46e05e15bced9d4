/*
 * Lets the user pick a location for a post and hands it back to the caller as an activity result.
 * The list opens with two fixed placeholder rows; initLocation then asks LocationUtil for the
 * device position, and on success doSearchQuery runs an asynchronous POI search within 10 km of
 * it. Typing in the search box resets the list to the two placeholders and searches the typed
 * text. onPoiSearched appends results only when the response's keyword matches mSearchKeyWord. A
 * row tap rebuilds mLocationEntity, and the complete button returns it under KEY_LOCATION_ENTITY
 * with RESULT_CODE.
 */
package com.syratro.android.ui.activity.dynamic

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.entity.dynamic.LocationEntity
import com.syratro.android.ui.adapter.location.LocationAdapter
import com.syratro.android.ui.view.BaseTextWatcher
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.utils.LocationUtil
import com.syratro.android.utils.loge

import kotlinx.android.synthetic.main.activity_location.*

/**
 * Description:<所在位置><br>
 */
class LocationMapActivity : BaseActivity(), View.OnClickListener, PoiSearch.OnPoiSearchListener {

    // Value returned on completion; it starts as the "do not show" placeholder with zero
    // coordinates and is replaced on every row tap.
    private lateinit var mLocationEntity: LocationEntity
    private lateinit var mLocationAdapter: LocationAdapter
    private lateinit var mLocationUtil: LocationUtil
    // Stays null until the location callback fires, and is used as the center of the search bound.
    private var mCenterPoint: LatLonPoint? = null
    // Nothing in this class assigns it, so the automatic search after locating uses an empty
    // keyword.
    private var mKeyWord: String = ""
    // Keyword of the most recent request, checked in onPoiSearched to drop stale responses.
    private var mSearchKeyWord: String = ""
    // Taken from the location result's cityCode and passed as the city of each query.
    private var mCity: String? = null

    override fun getPageName(): String = getString(R.string.location_map)

    override fun getLayoutId(): Int = R.layout.activity_location

    override fun initView() {
        iv_location_back.setOnClickListener(this)
        tv_location_complete.setOnClickListener(this)
        mLocationEntity = LocationEntity(
                0.0,
                0.0,
                getString(R.string.do_not_show_location),
                getString(R.string.do_not_show_location)
        )

        ed_search_location.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Clearing and then re-adding both placeholders keeps them at positions 0 and 1,
                // which the click listener depends on.
                mLocationAdapter.setNewData(ArrayList())
                mLocationAdapter.addData(PoiItem("",
                        null, getString(R.string.do_not_show_location), ""))
                mLocationAdapter.addData(PoiItem("",
                        null, getString(R.string.txt_chong_qing), ""))

                doSearchQuery(s.toString())
            }
        })


        recycler_location.layoutManager = LinearLayoutManager(this)
        mLocationAdapter = LocationAdapter()
        recycler_location.adapter = mLocationAdapter

        mLocationAdapter.addData(PoiItem(
                "",
                null
                , getString(R.string.do_not_show_location), ""))
        mLocationAdapter.addData(PoiItem(
                "",
                null
                , getString(R.string.txt_chong_qing), ""))

        mLocationAdapter.setOnItemClickListener { adapter, view, position ->
            val poiItem = mLocationAdapter.data[position]
            mLocationAdapter.selectPosition(position)

            // The first two entries are the fixed placeholder items without coordinates
            mLocationEntity = if (position < 0 || 1 < position) {
                LocationEntity(poiItem.latLonPoint?.latitude ?: 0.0
                        , poiItem.latLonPoint.longitude
                        , poiItem.cityName
                        , poiItem.provinceName + poiItem.cityName + poiItem.adName + poiItem.snippet)
            } else {
                LocationEntity(0.0
                        , 0.0
                        , poiItem.title
                        , poiItem.title)
            }
        }

        //地图定位信息
        initLocation()
    }

    private fun initLocation() {
        mLocationUtil = LocationUtil()
        mLocationUtil.startLocate(this.applicationContext)
        mLocationUtil.setLocationCallBack(object : LocationUtil.ILocationCallBack {
            override fun onSuccess(locationInfo: String, lat: Double, lgt: Double, bean: AMapLocation?) {
                mCenterPoint = LatLonPoint(lat, lgt)
                mCity = bean?.cityCode
                // Called without an argument, so content falls back to mKeyWord.
                doSearchQuery()
            }

            override fun onFailed(errorCode: Int, errorInfo: String) {
                loge("定位失败")
            }
        })
    }

    private fun doSearchQuery(content: String = mKeyWord) {
        val query = PoiSearch.Query(
                content,
                "",
                mCity
        )
        // Requests up to 50 results from the first page, numbered 0.
        query.pageSize = 50
        query.pageNum = 0

        // Recorded before the request is sent, so the listener can match the response that comes
        // back.
        mSearchKeyWord = content
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        // The radius is 10 * 1000 = 10000 metres around mCenterPoint.
        poiSearch.bound = PoiSearch.SearchBound(mCenterPoint, 10 * 1000, true)
        poiSearch.searchPOIAsyn()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_location_back -> finish()
            R.id.tv_location_complete -> {
                val intent = Intent(this, PublishDynamicActivity::class.java)
                // Passed as an extra, so LocationEntity must be Parcelable or Serializable for
                // this putExtra call.
                intent.putExtra(KEY_LOCATION_ENTITY, mLocationEntity)
                setResult(RESULT_CODE, intent)
                finish()
            }
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, result: Int) {}

    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
        // Responses for a keyword other than the most recent search are ignored.
        if (poiResult?.query != null && poiResult.query.queryString != mSearchKeyWord) return
        // Any code other than 1000, or an empty POI list, shows the empty view instead of adding
        // rows.
        if (resultCode == 1000) {
            if (poiResult != null && poiResult.pois.size > 0) {
                // Results are appended after the existing rows, so the two placeholders stay at
                // the top.
                mLocationAdapter.addData(poiResult.pois)
            } else {
                mLocationAdapter.setEmptyView(EmptyView(this@LocationMapActivity))
            }
        } else {
            mLocationAdapter.setEmptyView(EmptyView(this@LocationMapActivity))
        }
    }

    override fun onDestroy() {
        // Stops the location updates that initLocation started.
        mLocationUtil.stopLocation()
        super.onDestroy()
    }

    companion object {

        const val REQUEST_CODE = 0x19B4 //动态-所在地-request
        const val RESULT_CODE = 0x1A4B //动态-所在地-response
        const val KEY_LOCATION_ENTITY = "key_location_entity" //动态-所在地-LocationEntity

        /**
         * Starts the screen with REQUEST_CODE so the caller gets the choice back in
         * onActivityResult.
         */
        fun actionLocation(activity: Activity) {
            val intent = Intent(activity, LocationMapActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

}
