/*
 * Lists the cities returned for one id passed in by the caller and lets the user pick one.
 * initView requests the list once and fills the adapter from the response. On a tap it posts the
 * chosen CityInfo on the default EventBus as an EventUpdateLocation before closing, so the choice
 * reaches the rest of the app through the bus rather than through an activity result.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.event.EventUpdateLocation
import com.syratro.android.entity.location.CityInfo
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import org.greenrobot.eventbus.EventBus

class CityActivity : BaseActivity() {

    companion object {
        /**
         * Starts the page for the given id, which is sent unchanged as the argument of
         * loadCityData.
         */
        fun actionCity(activity: Activity, id: String) {
            val intent = Intent(activity,CityActivity::class.java)
            intent.putExtra(EXTRA_CITY_ID,id)
            activity.startActivity(intent)
        }
        private const val EXTRA_CITY_ID = "extra_city_id"
    }

    override fun getPageName(): String = getString(R.string.city_page)

    override fun initView() {
        val recycler = findViewById<RecyclerView>(R.id.recycler_province)
        recycler.layoutManager = LinearLayoutManager(this@CityActivity)
        val adapter = CityAdapter()
        recycler.adapter = adapter
        // A response counts as usable only when it is ok and carries data; an ok response with
        // null data shows its message instead, and the list stays empty.
        Api.getBaseModel().subscribe(this@CityActivity,
                Api.getApiService().loadCityData(intent.getStringExtra(EXTRA_CITY_ID)),object :
                ObserverResponseListener<BaseResponse<List<CityInfo>>>{
            override fun onNext(t: BaseResponse<List<CityInfo>>) {
                if (t.isOk()&& t.data!=null){
                    adapter.setNewData(t.data)
                }else{
                    showMessage(t.message)
                }
            }
            override fun onError(e: ExceptionHandle.ResponeThrowable) { showMessage(ExceptionHandle.handleException(e).localizedMessage) }
        })

        // Selecting a city publishes it as the new location and closes the page
        adapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().post(EventUpdateLocation(adapter.data[position]))
            finish()
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_province

    /**
     * Binds each CityInfo to a single text row that shows only its name, using the province item
     * layout.
     */
    inner class CityAdapter : BaseQuickAdapter<CityInfo,BaseViewHolder>(R.layout.item_province){
        override fun convert(helper: BaseViewHolder, item: CityInfo) {
            helper.setText(R.id.tv_province,item.name)
        }
    }

}
