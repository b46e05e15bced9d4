/*
 * Lists provinces fetched once when the view is built, and tapping one opens CityActivity with
 * that province's id. The adapter is a local in initView, shared by the response callback and the
 * click listener. Errors from the request leave the list empty.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.location.ProvinceInfo
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener

import kotlinx.android.synthetic.main.activity_province.*

class ProvinceActivity : BaseActivity() {

    override fun getPageName(): String {
        return getString(R.string.province_page)
    }

    companion object {
        fun actionProvince(activity: Activity){
            activity.startActivity(Intent(activity,ProvinceActivity::class.java))
        }
    }

    override fun initView() {
        recycler_province.layoutManager = LinearLayoutManager(this)
        val provinceAdapter = ProvinceAdapter()
        recycler_province.adapter = provinceAdapter
        // A single request is made per screen creation, with no paging or refresh.
        Api.getBaseModel().subscribe(this,Api.getApiService().loadProvinceData(),object : ObserverResponseListener<BaseResponse<List<ProvinceInfo>>>{
            override fun onNext(t: BaseResponse<List<ProvinceInfo>>) {
                t?.let {
                  // Only an OK response with non-null data fills the list; otherwise the server's
                  // message is shown and the list stays as it was.
                  if (it.isOk && it.data != null){
                      provinceAdapter.setNewData(it.data)
                  }else{
                      showMessage(it.message)
                  }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                // Errors are ignored; the list simply stays empty
            }
        })
        provinceAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            CityActivity.actionCity(this, provinceAdapter.data[position].id)
            // Finishing removes this screen from the back stack, so going back from the city
            // screen skips the province list.
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_province
    }

    // Binds only the province name into each row.
    inner class ProvinceAdapter : BaseQuickAdapter<ProvinceInfo,BaseViewHolder>(R.layout.item_province){
        override fun convert(helper: BaseViewHolder, item: ProvinceInfo) {
           helper.setText(R.id.tv_province,item.name)
        }
    }
}
