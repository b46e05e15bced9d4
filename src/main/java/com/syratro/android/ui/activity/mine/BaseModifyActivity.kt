/*
 * Drives a profile-editing screen that subclasses build on. initUserInfo fills the views from the
 * stored logged-in user and routes every editable field's click to onClick. Pickers and popups
 * write each choice into its view, and into coded fields (mBeautyLabel, mJobValue,
 * mCastellatedValue, mCityInfo) where the server wants codes. The save button reads the views and
 * those fields into a parameter map and posts it through updateInfo. On success, loadUserInfo
 * refreshes the stored user, pushes the nickname to the IM profile and leaves the screen.
 * loadUserGallery fills both lateinit adapters, so subclasses must assign them before it runs.
 */
package com.syratro.android.ui.activity.mine

import android.Manifest
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.siyamed.shapeimageview.RoundedImageView
import com.lxj.xpopup.XPopup
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.PickerData
import com.syratro.android.entity.location.AreaData
import com.syratro.android.entity.location.AreaDataItem
import com.syratro.android.entity.location.Children
import com.syratro.android.entity.location.CityInfo
import com.syratro.android.entity.user.UserGalleryInfo
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.video.VideoRecorderActivity
import com.syratro.android.ui.adapter.GalleryPagerAdapter
import com.syratro.android.ui.popup.ImageLabelPopup
import com.syratro.android.ui.popup.ModifySelectPopup
import com.syratro.android.utils.CustomGlideEngine
import com.syratro.android.utils.DateUtils
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.VideoDurationFilter
import com.syratro.android.utils.createOptionsPickerView
import com.syratro.android.utils.createTimePickerView
import com.syratro.android.utils.getFromAssets
import com.syratro.android.utils.loge
import com.syratro.android.utils.modifyImUserInfo
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestAppPermissions
import com.syratro.android.utils.selectAvatar
import com.syratro.android.utils.showBottomPopup
import com.syratro.android.utils.showPopup
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.util.Date

/**
 * Abstract base activity for editing the user's own profile; it handles clicks for all wired
 * fields itself and shares its picker, label and gallery state with subclasses through the open
 * and public fields.
 */
abstract class BaseModifyActivity : BaseActivity(), View.OnClickListener {
    /**
     * One picker reference is shared by the height, weight and location pickers; each init call
     * replaces it, and the confirm and cancel lambdas read it lazily, so they act on whichever
     * picker was built last.
     */
    private var mOptionsPickerView: OptionsPickerView<Any>? = null
    /**
     * Set only by handleArea; while null, saving sends no zone_id.
     */
    private var mCityInfo: CityInfo? = null
    /**
     * Nickname sent with the last save; updateInfo clears it to "" on failure so that loadUserInfo
     * does not push it to the IM profile.
     */
    var mNickName: String? = null
    lateinit var videoThumbAdapter: UploadVideoThumbAdapter
    lateinit var mGalleryPagerAdapter: GalleryPagerAdapter
    /**
     * Comma-terminated tag values, e.g. values 2 and 5 give "2,5,"; this exact string is sent as
     * beauty_tags.
     */
    open var mBeautyLabel = StringBuilder()
    /**
     * -1 means no occupation was picked this session, and saving then omits job; initUserInfo
     * never sets it from the stored user.
     */
    open var mJobValue = -1
    /**
     * -1 means no constellation was picked this session, and saving then omits constellation.
     */
    open var mCastellatedValue = -1


    /**
     * URLs of the type-1 gallery items, rebuilt by initGalleryFragment; its size sets how many
     * more images may be picked, out of 7.
     */
    var mImgList = ArrayList<String>()

    /**
     * Parallel with optionsCityList: index i in both lists refers to the same province.
     */
    private val optionsProvinceList: MutableList<AreaDataItem> = mutableListOf()
    /**
     * Each entry is the city list of the province at the same index, which is the shape the
     * two-level picker needs.
     */
    private val optionsCityList: MutableList<List<Children>> = mutableListOf()

    /**
     * 145..200 is inclusive, so there are 56 entries, labelled "145cm" with value "145"; the list
     * is cleared first so that reopening the picker does not duplicate entries.
     */
    private fun loadHeightData() {
        optionHeightList.clear()
        for (index in 145..200) {
            optionHeightList.add(PickerData("${index}cm", index.toString()))
        }
    }

    /**
     * When the picker is confirmed, returnData fires the selection listener with the chosen
     * indices, and the picker is then dismissed; options1 indexes straight into optionHeightList.
     */
    fun initHeightOptionPicker() {
        loadHeightData()
        mOptionsPickerView = createOptionsPickerView(
            this,
            getString(R.string.txt_height),
            { mOptionsPickerView?.dismiss() },
            {
                mOptionsPickerView?.returnData()
                mOptionsPickerView?.dismiss()
            },
            false
        ) { options1: Int, option2: Int, options3: Int ->
            val item = optionHeightList[options1]
            handleHeight(item)
        }

        mOptionsPickerView?.setPicker(optionHeightList as MutableList<Any>?)
        mOptionsPickerView?.show()
    }

    private fun handleHeight(pickerData: PickerData) {
        // Only the bare number is shown, e.g. "165" rather than "165cm", and saving reads this
        // text back as the height value.
        findViewById<TextView>(R.id.ed_modify_height).text = pickerData.value
    }

    private var optionHeightList = mutableListOf<PickerData>()
    /**
     * 35..100 inclusive gives 66 entries, labelled "35kg" with value "35"; the list is cleared
     * first for the same reason as the height list.
     */
    private fun loadWeightData() {
        optionWeightList.clear()
        for (index in 35..100) {
            optionWeightList.add(PickerData("${index}kg", index.toString()))
        }
    }

    fun initWeightOptionPicker() {
        loadWeightData()
        mOptionsPickerView = createOptionsPickerView(
            this,
            getString(R.string.txt_weight),
            { mOptionsPickerView?.dismiss() },
            {
                mOptionsPickerView?.returnData()
                mOptionsPickerView?.dismiss()
            },
            false
        ) { options1: Int, option2: Int, options3: Int ->
            handleWeight(optionWeightList[options1])
        }

        // Unchecked cast: the picker takes a list of Any, and the selection listener indexes the
        // typed list instead.
        mOptionsPickerView?.setPicker(optionWeightList as MutableList<Any>?)
        mOptionsPickerView?.show()
    }

    private fun handleWeight(pickerData: PickerData) {
        findViewById<TextView>(R.id.ed_modify_weight).text = pickerData.value
    }

    private var optionWeightList = mutableListOf<PickerData>()

    private var optionAgeStartList = mutableListOf<PickerData>()

    /**
     * pvTime is declared before it is assigned because the dismiss and confirm lambdas capture the
     * variable itself; they read it only after the assignment below.
     */
    fun initAgeOptionPicker() {
        var pvTime: TimePickerView? = null

        // The chosen date is shown as yyyy-MM-dd, the same pattern the save branch parses to check
        // the age.
        pvTime = createTimePickerView(
            this,
            getString(R.string.date_of_birth),
            { pvTime?.dismiss() },
            { pvTime?.returnData();pvTime?.dismiss() },
            { date: Date ->
                findViewById<TextView>(R.id.tv_age).text =
                    DateUtils.longTimeToString("yyyy-MM-dd", date.time)
            }
        )
        pvTime?.show()
    }

    /**
     * Parses the bundled address.json into province items. Each province's children are copied
     * into a fresh list so optionsCityList stays index-aligned with optionsProvinceList. Calls
     * append without clearing, so this must run once before initLocationOptionPicker; otherwise
     * the picker shows empty lists.
     */
    fun loadLocationData() {
        val datas = GsonUtils.fromJson<AreaData>(
            getFromAssets("address.json"),
            AreaData::class.java
        )
        for (areaDataItem in datas) {
            optionsProvinceList.add(areaDataItem)
            val childList: MutableList<Children> = mutableListOf()
            childList.addAll(areaDataItem.children)
            optionsCityList.add(childList)
        }
    }

    /**
     * Two-level picker of province, then city; the third index is passed on but never read.
     */
    fun initLocationOptionPicker() {
        mOptionsPickerView = createOptionsPickerView(
            this,
            resources.getString(R.string.txt_select_area),
            { mOptionsPickerView?.dismiss() },
            {
                mOptionsPickerView?.returnData()
                mOptionsPickerView?.dismiss()
            },
            false
        ) { options1, option2, options3 -> handleArea(options1, option2, options3) }

        mOptionsPickerView?.setPicker(
            optionsProvinceList, optionsCityList
        )
        mOptionsPickerView?.show()
    }

    /**
     * Turns picker indices into a CityInfo, e.g. options1=2, option2=0 gives the third province
     * and its first city. The city id is stored as a string and sent later as zone_id.
     */
    private fun handleArea(options1: Int, option2: Int, options3: Int) {
        val cityInfo = CityInfo()
        cityInfo.province = optionsProvinceList[options1].name
        cityInfo.name = optionsCityList[options1][option2].name
        cityInfo.id = optionsCityList[options1][option2].id.toString()
        // The location is written to the local user store right away, before any save reaches the
        // server.
        UserDao.updateLocation(cityInfo)
        findViewById<TextView>(R.id.tv_location).text =
            cityInfo.province + " " + cityInfo.name
        mCityInfo = cityInfo
    }

    /**
     * Wires click handling and fills the form from UserDao.loginUserInfo(). Girl-only fields
     * (contact, tags, body, constellation, job) are filled only when UserDao.isGirl(), and the
     * label row is hidden otherwise.
     */
    open fun initUserInfo() {
        findViewById<LinearLayout>(R.id.ll_set_img_head).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_gender).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_location).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_modify_label).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_age).setOnClickListener(this)
        findViewById<TextView>(R.id.ed_modify_height).setOnClickListener(this)
        findViewById<TextView>(R.id.ed_modify_weight).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_modify_constellation).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_modify_occupation).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_upload_img).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_upload_video).setOnClickListener(this)


        // The stored user may be null; each field then falls back to empty text or a default, and
        // the avatar shows the gender placeholder.
        val userInfo = UserDao.loginUserInfo()
        ImageLoaderUtil.loadCircleImgWithPlaceholder(
            this,
            findViewById<ImageView>(R.id.iv_user_avatar),
            userInfo?.headimg ?: "",
            if (UserDao.isGirl()) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
        )

        if (!UserDao.isGirl()) {
            findViewById<LinearLayout>(R.id.ll_modify_label).visibility = View.GONE
        }
        // The avatar status shows only when it is non-empty; it is gold when it equals the
        // under-review string and red for any other value.
        if (!TextUtils.isEmpty(userInfo?.avatarStatus)) {
            findViewById<TextView>(R.id.tv_avatar_status).text = userInfo?.avatarStatus
            if (userInfo?.avatarStatus == getString(R.string.under_review)) {
                findViewById<TextView>(R.id.tv_avatar_status).setTextColor(resources.getColor(R.color.color_gold))
            } else {
                findViewById<TextView>(R.id.tv_avatar_status).setTextColor(resources.getColor(R.color.red_solid))
            }
        }

        findViewById<EditText>(R.id.ed_nickname).setText(userInfo?.name)
        findViewById<TextView>(R.id.tv_user_id).text = userInfo?.userId.toString()
        findViewById<TextView>(R.id.tv_gender).text =
            UserConfig.getGender(userInfo?.gender ?: 0)
        findViewById<TextView>(R.id.tv_age).text =
            userInfo?.birthday ?: ""

        if (UserDao.isGirl()) {
            findViewById<EditText>(R.id.ed_modify_wechat).setText(userInfo?.weixin)
            findViewById<EditText>(R.id.ed_modify_qq).setText(userInfo?.qq)

            // The tag values are appended to mBeautyLabel without clearing it, so it mirrors the
            // stored tags only when it starts out empty.
            val loadBeautyTags = LitePalUtils.loadBeautyTags()
            if (loadBeautyTags != null && loadBeautyTags.isNotEmpty()) {
                val stringBuilder = StringBuilder()
                for (index in loadBeautyTags.indices) {
                    // The display text is space-separated and trimmed, while the values are
                    // comma-terminated for the save request.
                    stringBuilder.append(loadBeautyTags[index].text).append(" ")
                    mBeautyLabel.append(loadBeautyTags[index].value).append(",")
                }
                findViewById<TextView>(R.id.tv_modify_label).text =
                    stringBuilder.toString().trim()
            }

            // Numbers are shown as whole numbers, e.g. 165.0 becomes "165"; a null height leaves
            // the text null.
            findViewById<TextView>(R.id.ed_modify_height).text =
                userInfo?.height?.toInt()?.toString()
            findViewById<TextView>(R.id.ed_modify_weight).text =
                userInfo?.weight?.toInt()?.toString()

            findViewById<TextView>(R.id.tv_modify_constellation).text =
                userInfo?.constellation
            findViewById<TextView>(R.id.tv_modify_occupation).text = userInfo?.job
        }

        // The location is shown only when both province and city are non-empty.
        if (!TextUtils.isEmpty(userInfo?.province) && !TextUtils.isEmpty(userInfo?.city)) {
            findViewById<TextView>(R.id.tv_location).text =
                "${userInfo?.province} ${userInfo?.city}"
        }
    }

    /**
     * Fetches this user's gallery and inserts the items at the front of both adapters. On any ok
     * response, even an empty one, it recomputes the image list and the state of the image upload
     * button. Errors are only logged.
     */
    open fun loadUserGallery() {
        Api.getBaseModel().subscribe(this,
            Api.getApiService().loadUserGallery(UserDao.userId),
            object : ObserverResponseListener<BaseResponse<List<UserGalleryInfo>>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    loge("onError")
                }

                override fun onNext(listBaseResponse: BaseResponse<List<UserGalleryInfo>>) {
                    if (listBaseResponse.isOk()) {
                        val data = listBaseResponse.data
                        if (!data.isNullOrEmpty()) {
                            // Sorted by descending type value, so type-3 (video) items come before
                            // type-1 (image) items in both adapters.
                            val maxOf = data.sortedByDescending { it.type.value }

                            maxOf.forEach {
                                // Any type-3 item marks the profile completed and disables the
                                // video upload button.
                                if (it.type.value == 3) {
                                    UserDao.setProfileCompleted(true)
                                    findViewById<TextView>(R.id.tv_upload_video).isEnabled = false
                                }
                            }
                            videoThumbAdapter.addData(0, maxOf)
                            mGalleryPagerAdapter.addData(0, maxOf)
                        }
                        initGalleryFragment()
                    }
                }
            }, true, false)
    }

    /**
     * Rebuilds mImgList from the adapter's type-1 items. The upload button stays enabled while
     * there are fewer than 7 images, e.g. 6 images keeps it enabled and openGallery then allows 1
     * more pick.
     */
    private fun initGalleryFragment() {
        mImgList.clear()
        videoThumbAdapter.data.forEach {
            if (it.type.value == 1) {
                mImgList.add(it.url)
            }
        }
        findViewById<TextView>(R.id.tv_upload_img).isEnabled = mImgList.size < 7
    }

    /**
     * Renders gallery items and exposes the delete-icon click; the inner class lets it reach the
     * activity's strings.
     */
    inner class UploadVideoThumbAdapter :
        BaseQuickAdapter<UserGalleryInfo, BaseViewHolder>(R.layout.item_gallery_data) {

        /**
         * True as soon as any item has type 3.
         */
        fun hasVideo(): Boolean {
            data.forEach {
                if (it.type.value == 3) {
                    return true
                }
            }
            return false
        }

        /**
         * The status label shows under review for 3, did not pass for 4, and nothing for any other
         * value, including null.
         */
        override fun convert(helper: BaseViewHolder, item: UserGalleryInfo) {
            helper.addOnClickListener(R.id.iv_delete_gallery)
            when (item.status?.value) {
                3 -> {
                    helper.setText(R.id.tv_file_status, this@BaseModifyActivity.getString(R.string.under_review))
                }
                4 -> {
                    helper.setText(R.id.tv_file_status, this@BaseModifyActivity.getString(R.string.did_not_pass))
                }
                else -> {
                    helper.setText(R.id.tv_file_status, null)
                }
            }

            // Videos show the play icon and prefer a local bitmap over the remote thumbnail.
            // Images load their URL and hide the icon. Items of any other type get only their
            // status text.
            if (item.type.value == 3) {
                helper.setGone(R.id.iv_video_play, true)
                if (item.bitmap != null) {
                    helper.getView<RoundedImageView>(R.id.iv_gallery)
                        .setImageBitmap(item.bitmap)
                } else {
                    val imageView = helper.getView<ImageView>(R.id.iv_gallery)
                    ImageLoaderUtil.loadImg(mContext, imageView, item.thumbnail)
                }
            } else if (item.type.value == 1) {
                val imageView = helper.getView<ImageView>(R.id.iv_gallery)
                ImageLoaderUtil.loadImg(mContext, imageView, item.url)
                helper.setGone(R.id.iv_video_play, false)
            }
        }
    }

    /**
     * Each clickable field opens its own picker or popup. Only tv_save builds and sends a request.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //更换头像
            R.id.ll_set_img_head -> {
                // The avatar picker opens only when both camera and storage permissions are
                // granted; otherwise a permission message is shown.
                requestAppPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) { isAllGranted ->
                    if (isAllGranted) {
                        selectAvatar(this)
                    } else {
                        showMessage(R.string.permission_file)
                    }
                }
            }
            //生日
            R.id.tv_age -> initAgeOptionPicker()
            //位置
            R.id.tv_location -> initLocationOptionPicker()
            //描述自己
            R.id.tv_modify_label -> {
                // The popup returns the chosen tags, which replace the previous selection because
                // mBeautyLabel is reset. substringBeforeLast drops the trailing space; an empty
                // selection leaves both strings empty, so saving omits beauty_tags.
                XPopup.Builder(this).asCustom(ImageLabelPopup(this) {
                    mBeautyLabel = StringBuilder()
                    val stringBuilder = StringBuilder()
                    for (index in it) {
                        stringBuilder.append(index.text).append(" ")
                        mBeautyLabel.append(index.value).append(",")
                    }

                    findViewById<TextView>(R.id.tv_modify_label).text =
                        stringBuilder.toString().substringBeforeLast(" ")

                }).show()


            }
            //身高
            R.id.ed_modify_height -> initHeightOptionPicker()
            //体重
            R.id.ed_modify_weight -> initWeightOptionPicker()
            //星座
            R.id.tv_modify_constellation -> {
                // The callback shows the chosen text and keeps its value code for saving.
                showPopup(
                    this, ModifySelectPopup(this, 11) {
                        findViewById<TextView>(R.id.tv_modify_constellation).text =
                            it.text
                        mCastellatedValue = it.value
                    }
                ).show()
            }
            //职业
            R.id.tv_modify_occupation -> {
                showPopup(
                    this, ModifySelectPopup(this, 12) {
                        findViewById<TextView>(R.id.tv_modify_occupation).text = it.text
                        mJobValue = it.value
                    }
                ).show()
            }
            //上传照片
            R.id.tv_upload_img -> {
                UmengEvent.eventUploadPhoto()
                // The limit of 8 counts every adapter item, images and videos together.
                if (videoThumbAdapter.data.size == 8) {
                    showMessage(getString(R.string.img_video_upper_limit))
                    return
                }
                openGallery(true)
            }
            //视频上传
            R.id.tv_upload_video -> {
                UmengEvent.eventUploadVideo()
                val items: MutableList<ItemBean> = ArrayList()
                items.add(ItemBean(0, getString(R.string.shoot_video)))
                items.add(ItemBean(0, getString(R.string.phone_album_choose)))
                // Index 0 is the first item (shoot video), which opens the recorder; any other
                // index opens the album in video mode.
                showBottomPopup(this, items, callBack = {
                    if (it == 0) {
                        VideoRecorderActivity.actionVideoRecord(this)
                    } else {
                        openGallery(false)
                    }
                })
            }
            //保存
            R.id.tv_save -> {

                // The map gets only filled-in fields, plus birthday, which is required.
                val map: HashMap<String, Any> = HashMap()
                // A non-empty nickname is sent on every save, even if unchanged, and is remembered
                // for the IM profile update.
                val nickName = findViewById<EditText>(R.id.ed_nickname).text.toString()
                if (!TextUtils.isEmpty(nickName)) {
                    mNickName = nickName
                    map["nick_name"] = nickName
                }

                val dateOfBirth = findViewById<TextView>(R.id.tv_age).text.toString().trim()
                // A blank birthday or an age under 18 blocks the whole save; a blank one is not
                // parsed.
                if (TextUtils.isEmpty(dateOfBirth) || DateUtils.getAge(DateUtils.getDate(dateOfBirth, "yyyy-MM-dd")) < 18) {
                    showMessage(getString(R.string.age_can_not_be_blank_or_18))
                    return
                }
                // Reaching this point means the birthday parsed to an age of at least 18.
                map["birthday"] = dateOfBirth


                // zone_id is sent only when a location was picked this session; a null id becomes
                // 0.
                mCityInfo?.let {
                    map["zone_id"] = it.id ?: 0
                }

                //女性可修改信息
                if (UserDao.isGirl()) {
                    val wechat =
                        findViewById<EditText>(R.id.ed_modify_wechat).text.toString().trim()
                    val qq = findViewById<EditText>(R.id.ed_modify_qq).text.toString().trim()

                    val height =
                        findViewById<TextView>(R.id.ed_modify_height).text.toString().trim()
                    val weight =
                        findViewById<TextView>(R.id.ed_modify_weight).text.toString().trim()

                    val job =
                        findViewById<TextView>(R.id.tv_modify_occupation).text.toString().trim()
                    val constellation =
                        findViewById<TextView>(R.id.tv_modify_constellation).text.toString().trim()

                    // WeChat and QQ are always sent for girls, even when blank, so clearing these
                    // fields clears them on the server.
                    map["weixin"] = wechat
                    map["qq"] = qq
                    if (!TextUtils.isEmpty(height)) {
                        map["height"] = height
                    }
                    if (!TextUtils.isEmpty(weight)) {
                        map["weight"] = weight
                    }

                    // The job code is sent only when the field shows text and a new code was
                    // picked this session; an unchanged stored job is not resent.
                    if (!TextUtils.isEmpty(job) && mJobValue != -1) {
                        map["job"] = mJobValue
                    }
                    if (!TextUtils.isEmpty(constellation) && mCastellatedValue != -1) {
                        map["constellation"] = mCastellatedValue
                    }
                    // Sent exactly as built, trailing comma included, e.g. "2,5,".
                    val tagString = mBeautyLabel.toString()
                    if (!TextUtils.isEmpty(tagString)) {
                        map["beauty_tags"] = tagString
                    }
                }
                // The success chain of updateInfo and loadUserInfo closes the screen.
                if (map.size > 0) {
                    updateInfo(map)
                } else showMessage(getString(R.string.no_changes))
            }
        }
    }

    /**
     * Image mode allows camera capture and up to 7 minus the current image count. Video mode
     * allows 1 pick and no capture. The duration filter is added in both modes. The result comes
     * back to the activity under ModifyUserActivity.REQUEST_CODE_CHOOSE.
     */
    private fun openGallery(image: Boolean) {
        val ofImage = if (image) MimeType.ofImage() else MimeType.ofVideo()
        Matisse.from(this)
            .choose(ofImage)
            .countable(true)
            .addFilter(
                VideoDurationFilter()
            )
            .showSingleMediaType(true)
            .capture(image)
            .captureStrategy(CaptureStrategy(true, packageName + ".file.provider", null))
            .maxSelectablePerMediaType(if (image) 7 - mImgList.size else 1, 1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(CustomGlideEngine())
            // request code of the media picker result
            .forResult(ModifyUserActivity.REQUEST_CODE_CHOOSE)
    }

    /**
     * Posts the changed fields. On an ok response it reloads the user, which then closes the
     * screen. On a failed response or an error it clears mNickName so no IM nickname is pushed;
     * only the failed response shows its message.
     */
    private fun updateInfo(params: HashMap<String, Any>) {
        Api.getBaseModel().subscribe(
            this, Api.getApiService().updateUserInfo(params), object :
                ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>?) {
                    if (t != null && t.isOk()) {
                        loadUserInfo()
                    } else {
                        mNickName = ""
                        showMessage(t?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    mNickName = ""
                }
            }, true, false
        )
    }


    /**
     * Refreshes the stored user after a successful save, pushes the nickname to the IM profile
     * under Tag_Profile_IM_Nick when one was saved, then closes the screen. Errors and non-ok
     * responses are ignored, so the screen stays open.
     */
    private fun loadUserInfo() {
        Api.getBaseModel().subscribe(
            this, Api.getApiService().mineInfo(),
            object : ObserverResponseListener<BaseResponse<UserInfo>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {}
                override fun onNext(listBaseResponse: BaseResponse<UserInfo>) {
                    if (listBaseResponse.isOk() && listBaseResponse.data != null) {
                        UserDao.updateUser(listBaseResponse.data)
                        if (!TextUtils.isEmpty(mNickName)) {
                            val hashMap = HashMap<String, Any>()
                            hashMap["Tag_Profile_IM_Nick"] = mNickName!!
                            modifyImUserInfo(hashMap)
                        }
                        onBackPressed()
                        return

                    }
                }
            }
        )
    }


}
