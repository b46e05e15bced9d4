/*
 * Collects a complaint about a reported item: a reason chosen from four radio buttons, a required
 * text, and up to four gallery images. Submitting checks the reason and the text, then compresses
 * any images through zipImgs and passes the resulting files to complaint. complaint sends them as
 * multipart parts, or sends the plain form when there are none. Images arrive through
 * onActivityResult and are held as paths in the adapter, whose size drives both the image counter
 * and how many more images the gallery may return.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.model.api.Api
import com.syratro.android.ui.adapter.FeedBackAdapter
import com.syratro.android.ui.view.BaseTextWatcher
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.openGallery
import com.syratro.android.utils.zipImgs
import com.syratro.android.utils.progress.ObserverResponseListener
import com.zhihu.matisse.Matisse
import java.io.File
import kotlinx.android.synthetic.main.activity_report.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ComplaintActivity : BaseActivity(),View.OnClickListener {

    companion object{
        private const val EXTRA_COMPLAIN_ID = "report_id"
        private const val EXTRA_SOURCE = "extra_source"
        private const val REQUEST_CODE = 8877
        /**
         * source and reportId travel as extras and are copied into mSource and mReportId, which
         * complaint sends as source and reported_id.
         */
        fun actionComplaint(activity: Activity,source:String,reportId:Int){
            val intent = Intent(activity,ComplaintActivity::class.java)
            intent.putExtra(EXTRA_SOURCE,source)
            intent.putExtra(EXTRA_COMPLAIN_ID,reportId)
            activity.startActivity(intent)
        }
    }

    /**
     * Stays -1 until a radio button is checked; onClick refuses to submit while it is negative, so
     * any submitted type is 1 to 4.
     */
    private var reportType = -1
    private lateinit var mSource: String
    private var mReportId = 0
    private lateinit var mAdapter: FeedBackAdapter
    override fun getPageName(): String  =  getString(R.string.complaint_page)

    override fun initView() {
        mSource = intent.getStringExtra(EXTRA_SOURCE)
        mReportId = intent.getIntExtra(EXTRA_COMPLAIN_ID,0)
        tv_submit.setOnClickListener(this)
        initRecycler()
        edt_content.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Shows the current length over 50, e.g. 12 characters gives 12/50; an empty or
                // null text gives 0/50.
                tv_input_num.text =  "${s?.length?:0}/50"
            }
        })
        radiogroup_report.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId){
                    R.id.rb_1 -> reportType = 1
                    R.id.rb_2 -> reportType = 2
                    R.id.rb_3 -> reportType = 3
                    R.id.rb_4 -> reportType = 4
                }
            }
        })
    }

    private fun initRecycler() {
        mAdapter = FeedBackAdapter()
        // Sizes the add button to a quarter of the screen width minus 10dp.
        iv_complain_add.layoutParams.width = ScreenUtils.getAppScreenWidth()/4-SizeUtils.dp2px(10f)
        // At most four images in total can be attached
        iv_complain_add.setOnClickListener {
            // Asks the gallery for only the slots left, e.g. with one image attached it may return
            // up to three.
            openGallery(this@ComplaintActivity, (4-mAdapter.data.size), REQUEST_CODE) }
        recycler_complaint.addItemDecoration(CommonItemDecoration(0,0,2,2))
        recycler_complaint.layoutManager = LinearLayoutManager(this@ComplaintActivity,
                LinearLayoutManager.HORIZONTAL,false)
        recycler_complaint.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.iv_complain_thumb -> {
                    // Opens the full-size viewer at the tapped position over the list of attached
                    // paths.
                    ViewBigImageActivity.actionImgActivity(this@ComplaintActivity,
                            position, mAdapter.data as ArrayList<String>)
                }
                R.id.iv_delete_complain -> {
                    // Removing an image frees a slot, so the counter is refreshed from the
                    // adapter's new size.
                    mAdapter.remove(position)
                    tv_update_num.text = "${mAdapter.data.size}/4"
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_submit ->{
                if (reportType<0){
                    showMessage(R.string.please_report_select_reason)
                    return
                }
                val content = edt_content.text.toString()
                // Text made only of spaces counts as empty; the same trimmed text is what
                // complaint sends.
                if (TextUtils.isEmpty(content.trim())){
                    showMessage(R.string.report_content)
                    return
                }
                val imgList = mAdapter.data
                if (imgList.isNotEmpty()){
                    // Compress the selected images before submitting
                    zipImgs(this,imgList){ complaint(it) }
                }else{
                    complaint(null)
                }
            }
        }
    }

    private fun complaint(files: List<File>?){
        val params = HashMap<String,Any>()
        params["type"] = reportType
        params["content"] = edt_content.text.toString().trim()
        params["source"] = mSource
        params["reported_id"] = mReportId

        // null and an empty list both take the plain branch, so report receives a multipart body
        // only when at least one file exists.
        val observable = if (!files.isNullOrEmpty()) {
            val builder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)

            for (file in files) {
                // Every file goes under the same part name files and is declared as image/png
                // whatever its actual format.
                builder.addFormDataPart("files", file.name, RequestBody.create(MediaType.parse("image/png"),
                        file))
            }
            Api.getApiService().report(params, builder.build())
        } else {
            Api.getApiService().report(params)
        }
        Api.getBaseModel().subscribe(this@ComplaintActivity, observable,
                object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>) {
                showMessage(t.message)
                // The server message is shown either way; the page closes only on success, so a
                // failure keeps the entered data for another try.
                if (t.isOk()) finish()
            }
            override fun onError(e: ExceptionHandle.ResponeThrowable?) { showMessage(e?.localizedMessage) }
        },true,false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // Each returned path is appended to the adapter and the counter is recomputed from the
            // new total.
            val result = Matisse.obtainPathResult(data)
            result.forEach {
                mAdapter.addData(it)
            }
            tv_update_num.text = "${mAdapter.data.size}/4"
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_report

}
