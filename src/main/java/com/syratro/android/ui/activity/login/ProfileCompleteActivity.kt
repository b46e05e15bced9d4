/*
 * Collects a new user's profile (gender, a nickname prefilled at random from a string array, a
 * birth date from a picker, and optionally an avatar) and submits it. The avatar path runs from a
 * permission request through selectAvatar to onActivityResult, then compresses the image with
 * zipImg and uploads it as multipart form data. Submitting validates the inputs in onClick, saves
 * them to UserDao, and asks for confirmation in a popup. Confirming passes the same map through
 * textScan and then perfectInfo, which opens either EditAuthenticateActivity or
 * CharacterTagsActivity.
 */
package com.syratro.android.ui.activity.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.bigkoo.pickerview.view.TimePickerView
import com.bilibili.boxing.Boxing
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.TextScanBean
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.EditAuthenticateActivity
import com.syratro.android.ui.popup.TipsPopup
import com.syratro.android.utils.DateUtils
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.MD5Util
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.createTimePickerView
import com.syratro.android.utils.requestAppPermissions
import com.syratro.android.utils.selectAvatar
import com.syratro.android.utils.showPopup
import com.syratro.android.utils.zipImg
import com.syratro.android.utils.progress.ObserverResponseListener

import java.io.File

import kotlinx.android.synthetic.main.activity_profile_complete.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 完善资料页
 */
class ProfileCompleteActivity : BaseActivity(), View.OnClickListener {

    /**
     * Nickname pool read once in initView; the switch-nickname click reads it, and its listener is
     * only set after the list is assigned.
     */
    private lateinit var mNameList: List<String>

    var isUploadHead = false  //是否上传了头像

    companion object {
        /**
         * Finishes the calling activity right after starting this screen, so pressing back does
         * not return to the caller.
         */
        fun actionProfile(activity: Activity) {
            activity.startActivity(Intent(activity, ProfileCompleteActivity::class.java))
            activity.finish()
        }
    }

    override fun getPageName(): String {
        return getString(R.string.improve_the_profile_page)
    }

    /**
     * 初始化随机昵称，并根据性别切换应用风格
     */
    override fun initView() {
        mNameList = resources.getStringArray(R.array.nickName).toList()
        // shuffled().take(1)[0] picks one random name; it throws if the nickName array is empty.
        ed_nickname.setText(mNameList.shuffled().take(1)[0])
        // Changing the radio selection flips UserDao.appGirlStyle at once, before any submit or
        // server call.
        rg_sex.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.sex_boy -> {
                    UserDao.appGirlStyle = false
                    Log.e(TAG, "initView:性别变化男")
                }
                R.id.sex_girl -> {
                    UserDao.appGirlStyle = true
                    Log.e(TAG, "initView:性别变化女")
                }
            }
        }
        tv_switch_nickname.setOnClickListener(this)
        tv_begin_call.setOnClickListener(this)
        ll_age.setOnClickListener(this)
        iv_real_head.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_profile_complete
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to a successful result for the avatar-choice request code; every other
        // result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == EditAuthenticateActivity.REQUEST_CODE_CHOOSE_AVATAR) {
            val result = Boxing.getResult(data)
            result?.let {
                if (it.isNotEmpty()) {
                    // Only the first selected item is used, even if several are returned.
                    val path = it[0].path
                    // Shows the local file as a circular preview right away, with a gender-based
                    // placeholder taken from UserDao.isGirl().
                    ImageLoaderUtil.loadCircleImgWithPlaceholder(this, iv_real_head, "file://" + path, if (UserDao.isGirl()) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
                    uploadAvatar(path)
                }
            }
        }
    }

    /**
     * 上传头像
     */
    private fun uploadAvatar(filePath: String) {
        // zipImg hands back the compressed file, or null on failure; null shows a message and
        // skips the upload.
        zipImg(this, File(filePath)) { imgfile ->
            if (imgfile != null) {
                uploadAvatarService(imgfile)
            } else {
                showMessage(getString(R.string.image_compression_failed))
            }
        }
    }

    /**
     * 提交上传头像
     */
    private fun uploadAvatarService(imgfile: File) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The part is labelled image/png whatever format the compressed file has.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/png"), imgfile)
        builder.addFormDataPart("file", imgfile.name, requestBody)
        val part = builder.build()
        // The second argument is the MD5 of userId followed by the current milliseconds, e.g. user
        // 42 at 1000 ms hashes "421000", so each call sends a different value.
        Api.getBaseModel().subscribe(this, Api.getApiService().uploadHeadImage(part, MD5Util.getMD5String(("${UserDao.userId}${System.currentTimeMillis()}"))), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>) {
                if (t.isOk()) {
                    showMessage(R.string.upload_success)
                    // On success the background and camera overlays are hidden so only the
                    // uploaded avatar shows.
                    iv_head_bg.visibility = View.GONE
                    iv_head_camera.visibility = View.GONE
                } else {
                    showMessage(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                showMessage(getString(R.string.failed_to_upload_avatar))
            }
        }, true, false)
    }

    /**
     * 文本检测
     * @param map
     */
    fun textScan(map: HashMap<String, Any>) {
        // Only nick_name is sent for scanning; the full map goes on to perfectInfo only when the
        // scan returns pass.
        Api.getBaseModel().subscribe(this, Api.getApiService().textScan(map["nick_name"].toString()), object : ObserverResponseListener<BaseResponse<TextScanBean>> {
            override fun onNext(t: BaseResponse<TextScanBean>) {
                if (t.isOk()) {
                    if (t.data.pass) {
                        perfectInfo(map)
                    } else {
                        showMessage(getString(R.string.nickname_violation))
                    }
                } else {
                    showMessage(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                showMessage(getString(R.string.complete_data_error))
            }
        }, true, false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_begin_call -> {
                // -1 marks "no gender chosen"; the boy button maps to 1 and the girl button to 0,
                // the values sent as gender.
                var sex = -1
                when {
                    sex_boy.isChecked -> {
                        sex = 1
                    }
                    sex_girl.isChecked -> {
                        sex = 0
                    }
                }
                if (sex == -1) {
                    showMessage(getString(R.string.please_select_gender))
                    return
                }
                // Strips every space, not just the outer ones, e.g. " a b " becomes "ab".
                val nickName = ed_nickname.text.trim().toString().replace(" ", "")
                if (TextUtils.isEmpty(nickName)) {
                    showMessage(getString(R.string.username_can_not_be_blank))
                    return
                }
                val age = ed_age.text.trim().toString()
                if (age.isEmpty()) {
                    showMessage(getString(R.string.select_date_of_birth))
                    return
                }
                // The yyyy-MM-dd pattern matches the format the picker writes into ed_age.
                val date = DateUtils.getDate(age, "yyyy-MM-dd")
                // Users under 18 by the computed age are rejected and nothing is sent.
                if (DateUtils.getAge(date) < 18 || TextUtils.isEmpty(age)) {
                    showMessage(getString(R.string.age_can_not_be_blank_or_18))
                    return
                }
                UmengEvent.eventOpenAppointment()
                val map = hashMapOf<String, Any>()
                map["nick_name"] = nickName
                map["birthday"] = age
                map["gender"] = sex
                // The values are stored in UserDao before the popup, the scan or the server call,
                // so they are kept even if a later step fails.
                UserDao.updateGender(sex)
                UserDao.updateNickName(nickName)
                UserDao.updateBirthday(age)
                // The popup warns that gender cannot be changed later; only its confirm callback
                // starts textScan.
                showPopup(this, TipsPopup(this, TipsPopup.Body(getString(R.string.prompt), getString(R.string.gender_cannot_be_modified), getString(R.string.confirm))) {
                    textScan(map)
                }).toggle()
            }
            R.id.tv_switch_nickname -> {
                ed_nickname.setText(mNameList.shuffled().take(1)[0])
            }
            R.id.ll_age -> {
                // Declared as a nullable var before creation so the cancel and confirm lambdas can
                // refer to the picker being built.
                var pvTime: TimePickerView? = null
                pvTime = createTimePickerView(this, getString(R.string.date_of_birth), {
                    pvTime?.dismiss()
                }, {
                    // returnData is called before dismiss so the chosen date reaches the last
                    // lambda, which writes it to ed_age as yyyy-MM-dd.
                    pvTime?.returnData()
                    pvTime?.dismiss()
                }) { date ->
                    ed_age.text = DateUtils.longTimeToString("yyyy-MM-dd", date.time);
                }
                pvTime.show()
            }
            R.id.iv_real_head -> {
                // Camera and storage access are both requested; if they are refused, the user gets
                // a message and the avatar picker is not opened.
                requestAppPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { success ->
                    if (success) {
                        selectAvatar(this)
                    } else {
                        showMessage(R.string.permission_file)
                    }
                }
            }
        }
    }

    /**
     * 完善资料
     */

    private fun perfectInfo(map: HashMap<String, Any>) {
        // Posts the validated map of nick_name, birthday and gender to the profile endpoint.
        Api.getBaseModel().subscribe(this, Api.getApiService().perfectInfo(map), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>) {
                if (t.isOk()) {
                    // Gender 0 with female verification enabled goes to authentication and closes
                    // this screen; every other case opens CharacterTagsActivity and leaves this
                    // screen open.
                    if ((map["gender"] == 0 && UserDao.enableFemaleVerify)) {
                        // The cast to Int holds because onClick stored gender as an Int.
                        EditAuthenticateActivity.actionAuthenticCate(this@ProfileCompleteActivity, map["nick_name"].toString(),map["birthday"].toString(),map["gender"] as Int )
                        finish()
                    } else {
                        startActivity(Intent(this@ProfileCompleteActivity, CharacterTagsActivity::class.java))
                    }
                } else {
                    showMessage(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                showMessage(getString(R.string.complete_information_error))
            }
        }, true, false)
    }
}
