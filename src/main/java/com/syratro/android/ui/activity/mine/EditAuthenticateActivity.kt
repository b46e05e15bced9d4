/*
 * Collects a user's certification profile and submits it to the server as one multipart request.
 * The nickname, birthday and gender arrive as intent extras. The region comes from a province/city
 * picker fed by a bundled JSON asset, the image labels from a popup, and three selfies from the
 * gallery. Click handlers and onActivityResult fill the shared fields mCityInfo, mBeautyLabel and
 * mFileList, and the submit branch reads them back. The avatar is compressed and uploaded on its
 * own as soon as it is picked, apart from the form submission.
 */
package com.syratro.android.ui.activity.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.BaseMedia
import com.blankj.utilcode.util.GsonUtils
import com.lxj.xpopup.XPopup
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.location.AreaData
import com.syratro.android.entity.location.AreaDataItem
import com.syratro.android.entity.location.Children
import com.syratro.android.entity.location.CityInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.login.AuthenticateResultActivity
import com.syratro.android.ui.popup.ImageLabelPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.createOptionsPickerView
import com.syratro.android.utils.getFromAssets
import com.syratro.android.utils.openGallery
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestAppPermissions
import com.syratro.android.utils.selectAvatar
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.zipImg
import com.syratro.android.utils.zipImgs
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_edit_authenticate.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Serves as its own click listener: initView registers it on every tappable view, and onClick
 * dispatches on the view id.
 */
class EditAuthenticateActivity : BaseActivity(), View.OnClickListener {

    override fun getPageName(): String {
        return getString(R.string.certification_data_page)
    }

    override fun getLayoutId() = R.layout.activity_edit_authenticate

    private var mOptionsPickerView: OptionsPickerView<Any>? =
        null// 地址选择器
    /**
     * Parallel to optionsCityList: index i there holds the cities of the province at index i here,
     * which the picker and handleArea both rely on.
     */
    private val optionsProvinceList: MutableList<AreaDataItem> =
        ArrayList()// 地址选择器-省的数据
    private val optionsCityList: MutableList<List<Children>> =
        ArrayList()// 地址选择器-市的数据


    /**
     * Holds the chosen label values, each followed by a comma, for example "3,7,". It is replaced
     * whole each time the label popup returns.
     */
    private var mBeautyLabel = StringBuilder() // 形象标签
    /**
     * Compressed selfie files, filled asynchronously by the zipImgs callback in onActivityResult.
     */
    private var mFileList = ArrayList<File>()  //图片文件
    private var mCityInfo: CityInfo? = null    //区域实体类
    /**
     * Set to true after a successful avatar upload and to false when the upload errors.
     */
    var mAvatarUpload = false


    /**
     * Only appends and never clears the lists, so it must run once, as initView does; a second
     * call would duplicate every province.
     */
    private fun loadLocationData() {
        // 加载本地数据
        val jsonData = getFromAssets("address.json")
        val areaData = GsonUtils.fromJson(jsonData, AreaData::class.java)
        areaData.forEach {
            optionsProvinceList.add(it)
            val children: MutableList<Children> = ArrayList()
            // Copies the province's children into a new list so the city list does not share the
            // parsed object's list.
            children.addAll(it.children)
            optionsCityList.add(children)
        }
    }

    /**
     * Builds a new picker on every tap of the region field. Cancel only dismisses it. Confirm
     * calls returnData before dismissing, and the selected indices then reach handleArea through
     * the trailing lambda.
     */
    private fun initLocationOptionPicker() {
        val title = resources.getString(R.string.txt_select_area)
        mOptionsPickerView = createOptionsPickerView(this, title, {
            mOptionsPickerView?.dismiss()
        }, {
            mOptionsPickerView?.returnData()
            mOptionsPickerView?.dismiss()
        }, false) { options1, options2, options3 ->
            this@EditAuthenticateActivity.handleArea(options1, options2, options3)
        }
        // Only two levels are supplied, so handleArea ignores options3.
        mOptionsPickerView?.setPicker(optionsProvinceList, optionsCityList)
        mOptionsPickerView?.show()
    }

    /**
     * 选中地址
     */
    private fun handleArea(options1: Int, options2: Int, options3: Int) {
        // For example, options1 = 2 and options2 = 0 take the third province's name plus the name
        // and id of its first city. The result is stored through UserDao and shown as "province
        // city". A non-null mCityInfo is what the submit check tests.
        mCityInfo = CityInfo()
        mCityInfo?.province = optionsProvinceList[options1].name
        mCityInfo?.name = optionsCityList[options1][options2].name
        mCityInfo?.id = optionsCityList[options1][options2].id
        UserDao.updateLocation(mCityInfo!!)
        val area = "${mCityInfo?.province} ${mCityInfo?.name}"
        tv_authenticate_city.text = area

    }

    override fun initView() {
        tv_authenticate_gender.setOnClickListener(this)
        tv_authenticate_city.setOnClickListener(this)
        tv_authenticate_label.setOnClickListener(this)
        tv_authenticate_photo.setOnClickListener(this)
        iv_authenticate_user_avatar.setOnClickListener(this)
        tv_submit_authenticate.setOnClickListener(this)

        //加载本地数据
        loadLocationData()
        // These extras are set by actionAuthenticCate; birthday is shown as-is in the age field.
        tv_authenticate_nickname.text = intent.getStringExtra(EXTRA_NICK_NAME)
        val age = intent.getStringExtra(EXTRA_BIRTHDAY)
        tv_authenticate_age.text = age



        // 1 shows male and 0 shows female; any other value, including the missing-extra default of
        // -1, leaves the gender text as laid out.
        if (intent.getIntExtra(EXTRA_GENDER, -1) == 1) {
            tv_authenticate_gender.text = getString(R.string.male)
        } else if (intent.getIntExtra(EXTRA_GENDER, -1) == 0) {
            tv_authenticate_gender.text = getString(R.string.female)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //性别
            R.id.tv_authenticate_gender -> {
            }
            //地区
            R.id.tv_authenticate_city -> initLocationOptionPicker()
            //形象标签
            R.id.tv_authenticate_label -> {
                XPopup.Builder(this).asCustom(
                            ImageLabelPopup(this) {
                                // Display names are joined with spaces and values with trailing
                                // commas. Labels A (value 3) and B (value 7) give the text "A B"
                                // and mBeautyLabel "3,7,". An empty selection yields an empty
                                // text, which the submit check rejects.
                                val name = StringBuilder()
                                mBeautyLabel = StringBuilder()
                                it.forEach { info ->
                                    name.append(info.text).append(" ")
                                    mBeautyLabel.append(info.value).append(",")
                                }
                                tv_authenticate_label.text = name.toString().substringBeforeLast(" ")
                            }
                        )
                    .show()
            }
            //选择3张照片
            R.id.tv_authenticate_photo -> {
                // Allows up to three images; the paths come back in onActivityResult under
                // REQUEST_CODE_UPLOAD_PHOTO.
                openGallery(this, 3, REQUEST_CODE_UPLOAD_PHOTO)
            }

            R.id.iv_authenticate_user_avatar -> {
                // Opening the avatar picker is gated on the camera permission; if it is refused,
                // only a toast is shown.
                requestAppPermissions(this@EditAuthenticateActivity,
                    arrayOf(Manifest.permission.CAMERA)
                ) {
                    if (it) {
                        selectAvatar(this@EditAuthenticateActivity)
                    } else {
                        showCenterToast(getString(R.string.turn_on_camera_permissions))
                    }
                }
            }


            // Checks run in order: nickname, region, label text, then at least three photos. The
            // first failure shows its message and aborts. Birthday, WeChat and QQ are optional.
            R.id.tv_submit_authenticate -> {
                val nickName = tv_authenticate_nickname.text.trim().toString()
                if (TextUtils.isEmpty(nickName)) {
                    showMessage(getString(R.string.username_can_not_be_blank))
                    return
                }

                val birthday = tv_authenticate_age.text.trim().toString()

                val wechat = ed_authenticate_wechat.text.trim().toString()
                val qq = ed_authenticate_qq.text.trim().toString()
                if (mCityInfo == null) {
                    showMessage(getString(R.string.region_cannot_be_empty))
                    return
                }
                if (TextUtils.isEmpty(tv_authenticate_label.text.toString())) {
                    showMessage(getString(R.string.image_label_cannot_be_empty))
                    return
                }
                // mFileList is filled only after asynchronous compression, so submitting before it
                // finishes fails this check.
                if (mFileList.size < 3) {
                    showMessage(getString(R.string.upload_3_selfies))
                    return
                }

                //请求参数
                val param = HashMap<String, Any>()
                param["nick_name"] = nickName
                param["birthday"] = birthday
                // zone_id is sent only when the chosen city carried an id.
                if (mCityInfo?.id != null) {
                    param["zone_id"] = mCityInfo?.id!!
                }
                if (!TextUtils.isEmpty(wechat)) {
                    param["weixin"] = wechat
                }
                if (!TextUtils.isEmpty(qq)) {
                    param["qq"] = qq
                }
                // 形象标签id
                val labelIds = mBeautyLabel.toString()
                // Drops the trailing comma, turning "3,7," into "3,7".
                param["beauty_tags"] = labelIds.substringBeforeLast(",")

                // 文件上传
                val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                // Every photo goes under the same part name "files" with a declared type of
                // image/png.
                mFileList.forEach { file ->
                    builder.addFormDataPart(
                        "files",
                        file.name,
                        RequestBody.create(MediaType.parse("image/png"), file)
                    )
                }
                //是否为相册
                param["is_gallery"] = true
                // The form fields travel in param, while the photos travel in this body.
                val body = builder.build()
                saveAuthor(param, body)
            }
        }
    }


    /**
     * 选择头像或照片结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected item is used for the avatar; a null or empty result does
        // nothing.
        if (requestCode == REQUEST_CODE_CHOOSE_AVATAR && resultCode == Activity.RESULT_OK) {
            //获得选择的图片
            val result: ArrayList<BaseMedia>? = Boxing.getResult(data)
            if (!result.isNullOrEmpty()) {
                val path = result[0].path
                uploadAvatar(path)
            }
        } else if (requestCode == REQUEST_CODE_UPLOAD_PHOTO && resultCode == RESULT_OK) {
            // Clearing first means a new pick replaces the earlier photos instead of adding to
            // them. The loading dialog stays up until compression reports back.
            mFileList.clear()
            showLoading()
            val pathList = Matisse.obtainPathResult(data)
            zipImgs(this, pathList) {
                it?.forEach { file ->
                    mFileList.add(file)
                }
                hideLoading()
            }
            // This label is set right away, before the zipImgs callback has added any file.
            tv_authenticate_photo.text = getString(R.string.txt_uploaded)
        }
    }


    /**
     * Sends the form fields and the photo body together. A server-side failure shows the server's
     * message. A transport or handling error shows a generic failure.
     */
    private fun saveAuthor(params: HashMap<String, Any>, body: RequestBody) {
        Api.getBaseModel().subscribe(
            this, Api.getApiService().editMaleAuthor(params, body),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showMessage(getString(R.string.authentication_data_upload_failed))
                }

                override fun onNext(t: BaseResponse<Any>) {
                    if (t.isOk) {
                        showMessage(getString(R.string.authentication_data_upload_success))
                        // Opens the result page with -1 and the go-login flag from the launching
                        // intent, defaulting to true. This page then finishes so the user cannot
                        // go back to it.
                        AuthenticateResultActivity.actionAuthenticateResult(
                            this@EditAuthenticateActivity,
                            -1, intent.getBooleanExtra(
                                EXTRA_GO_LOGIN, true
                            )
                        )
                        finish()
                    } else {
                        showMessage(t.message)
                    }
                }
            }, true, false
        )
    }

    // 上传个人头像
    private fun uploadAvatar(filePath: String) {
        // The image is compressed first; a null result means compression failed, and nothing is
        // uploaded.
        val imgFile = File(filePath)
        zipImg(this, imgFile) {
            if (it != null) {
                val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                val files = builder.addFormDataPart(
                    "files", it.name, RequestBody.create(MediaType.parse("image/jpg"), it)
                )
                val map: HashMap<String, Any> = HashMap()
                // This flag, together with the publishDynamicAvatar call, marks the request as an
                // avatar upload rather than a post.
                map["is_avatar"] = true
                Api.getBaseModel().subscribe(
                    this, Api.getApiService().publishDynamicAvatar(map, files.build()),
                    object :
                        ObserverResponseListener<BaseResponse<Any>> {
                        override fun onNext(response: BaseResponse<Any>) {
                            // Success requires both an ok status and non-null data. The view then
                            // shows the original path, while the compressed file's path is stored
                            // locally through LitePalUtils.
                            if (response.isOk && response.data != null) {
                                ImageLoaderUtil.loadCircleImg(
                                    this@EditAuthenticateActivity,
                                    iv_authenticate_user_avatar,
                                    filePath
                                )
                                mAvatarUpload = true
                                LitePalUtils.updateUserAvatar(it.absolutePath)
                                this@EditAuthenticateActivity.showMessage(R.string.upload_success)
                            } else {
                                this@EditAuthenticateActivity.showMessage(response.message)
                            }
                        }

                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            mAvatarUpload = false
                            this@EditAuthenticateActivity.showMessage(getString(R.string.upload_fail))
                        }
                    }, true, false
                )
            } else {
                showMessage(getString(R.string.image_compression_failed))
            }

        }
    }


    /**
     * The request codes are public because the gallery and avatar helpers must launch with the
     * same codes that onActivityResult checks.
     */
    companion object {
        private const val EXTRA_NICK_NAME = "extra_nick_name"
        private const val EXTRA_BIRTHDAY = "extra_birthday"
        private const val EXTRA_GENDER = "extra_gender"

        const val REQUEST_CODE_CHOOSE_AVATAR = 9081
        const val REQUEST_CODE_UPLOAD_PHOTO = 9082

        private const val EXTRA_GO_LOGIN = "extra_go_login"

        /**
         * Launches this screen with the nickname, birthday, gender and go-login flag. login
         * defaults to true and is read back when a successful submission opens the result page.
         */
        fun actionAuthenticCate(
            activity: Activity,
            nickName: String,
            birthday: String,
            gender: Int,
            login: Boolean = true
        ) {
            val intent = Intent(activity, EditAuthenticateActivity::class.java)
            intent.putExtra(EXTRA_NICK_NAME, nickName)
            intent.putExtra(EXTRA_BIRTHDAY, birthday)
            intent.putExtra(EXTRA_GO_LOGIN, login)
            intent.putExtra(EXTRA_GENDER, gender)
            activity.startActivity(intent)
        }
    }
}
