/*
 * Lets the user edit their profile: gallery images, one gallery video and the avatar, each
 * uploaded through the shared API model. The gallery is held twice, in the thumbnail grid adapter
 * and the pager adapter, and every insert or removal is applied to both at the same position so
 * they stay parallel. A video always enters at index 0, so image positions in mImgList are one
 * lower than adapter positions while a video exists. Picker and recorder results arrive in
 * onActivityResult, which adds entries and starts uploads. updateGallery then rebuilds mImgList
 * and the upload button states from the grid data.
 */
package com.syratro.android.ui.activity.mine

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.bilibili.boxing.Boxing
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.dynamic.GalleryInfo
import com.syratro.android.entity.event.EventUpdateUserInfo
import com.syratro.android.entity.user.UserGalleryInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.dynamic.VideoPreviewActivity
import com.syratro.android.ui.activity.video.VideoRecorderActivity
import com.syratro.android.ui.adapter.GalleryPagerAdapter
import com.syratro.android.ui.popup.CommonPopup
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.ui.popup.base.BaseDeleteConfirmPopup
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle.ResponeThrowable
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.zipImg
import com.syratro.android.utils.zipImgs
import com.zhihu.matisse.Matisse

import java.io.File

import kotlinx.android.synthetic.main.activity_modify_user_data.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

/**
 * 编辑用户信息界面
 */
class ModifyUserActivity : BaseModifyActivity(), View.OnClickListener {

    /**
     * Set to true after a gallery image upload or an avatar upload succeeds.
     */
    var isUploadHead = false

    override fun getPageName(): String {
        return getString(R.string.edit_profile_page)
    }

    /**
     * The status bar is translucent, which is why initView pushes the title bar down by the status
     * bar height.
     */
    override fun getTranslucentStatus(): Boolean = true
    override fun getDarkMode(): Boolean? = false

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_user_data
    }

    /**
     * Wires the grid and pager together. A tap on a grid thumbnail moves the pager to the same
     * position, which works only because both adapters hold identical lists. It also switches the
     * title bar style on scroll.
     */
    override fun initView() {
        //获取所有省市区数据
        loadLocationData()

        (title_bar.layoutParams as FrameLayout.LayoutParams).topMargin = BarUtils.getStatusBarHeight()
        recycler_gallery.layoutManager = GridLayoutManager(this, 4)
        recycler_gallery.addItemDecoration(CommonItemDecoration(16))
        // Lets the grid scroll as part of the enclosing NestedScrollView instead of handling its
        // own scrolling.
        recycler_gallery.isNestedScrollingEnabled = false
        videoThumbAdapter = UploadVideoThumbAdapter()
        recycler_gallery.adapter = videoThumbAdapter

        //大图查看
        mGalleryPagerAdapter = GalleryPagerAdapter()
        val viewPagerModify = findViewById<ViewPager2>(R.id.viewpager_modify)
        viewPagerModify.adapter = mGalleryPagerAdapter

        //初始化user info
        initUserInfo()
        loadUserGallery()

        // Pager taps open the video preview for type 3 entries and the full-screen image viewer
        // for all others.
        mGalleryPagerAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mGalleryPagerAdapter.data[position]
            val type = item.type
            if (type.value == 3) {
                //播放视频
                val url = item.url
                VideoPreviewActivity.actionVideoPreview(this, url, item.thumbnail)
            } else {
                //查看大图
                ViewBigImageActivity.actionImgActivity(this,
                    if (mGalleryPagerAdapter.hasVideo()) {
                        // mImgList holds only images, so the video at adapter index 0 shifts them.
                        // With a video present, tapping pager position 2 opens mImgList index 1.
                        position - 1
                    } else {
                        position
                    }, mImgList)
            }

        }

        //切换到对应的大图
        videoThumbAdapter.setOnItemClickListener { _, _, position ->
            viewPagerModify.currentItem = position
        }

        //删除图片
        videoThumbAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int
            ) {
                // Only the delete icon inside a thumbnail reacts. The position is captured now,
                // and the deletion runs only when the confirm popup reports true.
                if (view.id == R.id.iv_delete_gallery) {
                    val galleryInfo = videoThumbAdapter.data[position]
                    val basePopupView =
                        XPopup.Builder(this@ModifyUserActivity).asCustom(BaseDeleteConfirmPopup(this@ModifyUserActivity,
                            callBack = { if (it)
                                deleteGallery(galleryInfo, position)
                            }))
                    basePopupView.show()
                }
            }
        })

        //滚动view
        modify_scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > title_bar.bottom * 1.5f) {
                changeStatusTitleBar(true)
            } else {
                changeStatusTitleBar(false)
            }
        })
    }

    /**
     * Passing true gives dark back icon, dark title and light status bar on a white bar. Passing
     * false gives white icons on a transparent bar and status bar over the page header.
     */
    private fun changeStatusTitleBar(changeLight: Boolean) {
        if (changeLight) {
            title_bar.backTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.mipmap.icon_black_back, 0, 0, 0
            )
            title_bar.titleTextView.setTextColor(
                ContextCompat.getColor(
                    this, R.color.color333333
                )
            )
            BarUtils.setStatusBarLightMode(this, true)
            BarUtils.setStatusBarColor(
                this, ContextCompat.getColor(
                    this, R.color.color_white
                )
            )
            title_bar.setBackgroundColor(Color.WHITE)
        } else {
            title_bar.backTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.mipmap.img_back_white_arrow, 0, 0, 0
            )
            title_bar.titleTextView.setTextColor(
                ContextCompat.getColor(
                    this, R.color.color_white
                )
            )
            BarUtils.setStatusBarLightMode(this, false)
            BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
            title_bar.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * 删除图片
     */
    fun deleteGallery(galleryInfo: UserGalleryInfo, position: Int) {
        // Deletes the entry on the server by its id and mirrors the removal locally only when the
        // response is OK. onError is empty, so a failed request leaves the UI unchanged and shows
        // nothing.
        Api.getBaseModel().subscribe(this, Api.getApiService().deleteGallery(galleryInfo.id),
            object : ObserverResponseListener<BaseResponse<MutableList<UserGalleryInfo>>> {

                override fun onError(t: ResponeThrowable) {

                }

                override fun onNext(response: BaseResponse<MutableList<UserGalleryInfo>>?) {
                    if (response?.isOk() == true) {
                        showMessage(getString(R.string.successfully_deleted))
                        val type = galleryInfo.type
                        // Removing the video marks the profile incomplete, which can block back
                        // navigation in onBackPressed. It also re-enables recording or picking
                        // another video.
                        if (type.value == 3) {
                            //视频信息的删除
                            UserDao.setProfileCompleted(false)
                            tv_upload_video.isEnabled = true
                        } else {
                            //图片信息删除
                            tv_upload_img.isEnabled = true
                            // This runs before the adapters drop the entry, so hasVideo still
                            // reflects the state that includes the item being deleted.
                            mImgList.removeAt(
                                if (videoThumbAdapter.hasVideo()) position - 1
                                else position
                            )
                        }
                        // Both adapters lose the same position, which keeps grid and pager
                        // aligned.
                        mGalleryPagerAdapter.remove(position)
                        videoThumbAdapter.remove(position)
                    } else {
                        showMessage(response?.message)
                    }
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CHOOSE -> {
                    //上传图片
                    val mSelected = Matisse.obtainPathResult(data)
                    // Only the first selected path decides the branch: if it is an image, the
                    // whole selection is uploaded as images; otherwise the first path is treated
                    // as a video.
                    if (mSelected.isNotEmpty()) {
                        val path = mSelected[0]

                        if (ImageUtils.isImage(path)) {
                            uploadThumb(mSelected)
                        } else {
                            // A local thumbnail is built right away so the video can be shown at
                            // index 0 before the upload finishes. uploadVideo removes this
                            // placeholder again if the upload fails.
                            val bitmap = ThumbnailUtils.createVideoThumbnail(
                                path,
                                MediaStore.Video.Thumbnails.MINI_KIND
                            )
                            val galleryInfo = UserGalleryInfo().apply {
                                this.type = UserGalleryInfo.TypeBean().apply {
                                    value = 3
                                }
                                this.bitmap = bitmap
                                this.url = path

                            }
                            videoThumbAdapter.addData(0, galleryInfo)
                            mGalleryPagerAdapter.addData(0, galleryInfo)
                            uploadVideo(path)
                        }
                    }
                }

                // The avatar preview loads the local file at once, with a placeholder chosen by
                // the user's gender, before the compressed copy is uploaded.
                EditAuthenticateActivity.REQUEST_CODE_CHOOSE_AVATAR -> {
                    val result = Boxing.getResult(data)
                    if (result != null && result.isNotEmpty()) {
                        val path = result[0].path
                        ImageLoaderUtil.loadCircleImgWithPlaceholder(
                            this,
                            iv_user_avatar,
                            "file://$path",
                            if (UserDao.isGirl()) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
                        )
                        uploadAvatar(path)
                    }
                }

                // Recorded videos follow the same placeholder-then-upload path as picked videos.
                VideoRecorderActivity.REQUEST_CODE -> {
                    // The recorded path may be null. uploadVideo then takes the placeholder out
                    // again and returns without sending anything.
                    val videoPath = data?.getStringExtra("extra_recode_url")
                    val bitmap = ThumbnailUtils.createVideoThumbnail(
                        videoPath, MediaStore.Video.Thumbnails.MINI_KIND
                    )
                    val galleryInfo = UserGalleryInfo().apply {
                        this.type = UserGalleryInfo.TypeBean().apply {
                            value = 3
                        }
                        this.bitmap = bitmap
                        this.url = videoPath
                    }
                    videoThumbAdapter.addData(0, galleryInfo)
                    mGalleryPagerAdapter.addData(0, galleryInfo)
                    uploadVideo(videoPath)
                }
            }
        }

    }

    /**
     * Compresses the selected images and sends every compressed file as a "files" part flagged
     * is_gallery. A null result from compression means it failed, and nothing is sent.
     */
    private fun uploadThumb(fileList: MutableList<String>) {
        zipImgs(this, fileList) { newFileList ->
            if (newFileList == null) {
                showMessage(getString(R.string.image_compression_failed))
                return@zipImgs
            }
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            newFileList.forEach {
                multipartBuilder.addFormDataPart(
                    "files", it.name, RequestBody.create(MediaType.parse("image/jpg"), it)
                )
            }

            val rawParams = hashMapOf<String, Any>()
            rawParams["is_gallery"] = true

            Api.getBaseModel().subscribe(this,
                Api.getApiService().publishDynamic(rawParams, multipartBuilder.build()),
                object : ObserverResponseListener<BaseResponse<GalleryInfo>> {

                    override fun onNext(response: BaseResponse<GalleryInfo>) {
                        hideLoading()
                        // Success needs an OK response and at least one returned gallery. Anything
                        // else only shows the server message.
                        if (response.isOk() && response.data?.galleries?.isNotEmpty() == true) {
                            isUploadHead = true
                            val galleries = response.data!!.galleries
                            val fileList = mutableListOf<UserGalleryInfo>()
                            // Each returned gallery becomes a type 1 entry whose thumbnail is its
                            // own url. These are appended to the end of both adapters, behind any
                            // video at index 0.
                            galleries.forEach {
                                val galleryInfo = UserGalleryInfo()
                                val bean = UserGalleryInfo.TypeBean()
                                bean.value = 1
                                galleryInfo.id = it.id
                                galleryInfo.url = it.url
                                galleryInfo.thumbnail = it.url
                                galleryInfo.type = bean
                                fileList.add(galleryInfo)
                            }
                            videoThumbAdapter.addData(fileList)
                            mGalleryPagerAdapter.addData(fileList)
                            updateGallery()
                        } else {
                            showMessage(response.message)
                        }
                    }

                    override fun onError(t: ResponeThrowable) {
                        hideLoading()
                    }
                }, true, false)
        }

    }

    /**
     * A null compressed path shows the compression error; otherwise the compressed file goes to
     * uploadAvatarService.
     */
    private fun uploadAvatar(path: String) {
        zipImg(this, File(path)) { compressedPath ->
            compressedPath?.let { uploadAvatarService(it) } ?: let {
                showMessage(
                    getString(R.string.image_compression_failed)
                )
            }
        }
    }

    /**
     * Expects the video placeholder to already sit at index 0 of both adapters. Every failure
     * path, including an empty or null path, removes that entry again.
     */
    private fun uploadVideo(videoPath: String?) {
        showLoading()
        if (TextUtils.isEmpty(videoPath)) {
            hideLoading()
            videoThumbAdapter.remove(0)
            mGalleryPagerAdapter.remove(0)
            return
        }
        // The video is sent uncompressed as a single "video/mp4" part.
        val compressedFile: File = File(videoPath)

        val rawParams = hashMapOf<String, Any>()
        rawParams["is_gallery"] = true

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        multipartBuilder.addFormDataPart(
            "files", compressedFile.name,
            RequestBody.create(MediaType.parse("video/mp4"), compressedFile)
        )
        Api.getBaseModel()
            .subscribe(
                this, Api.getApiService().publishDynamic(rawParams, multipartBuilder.build()),
                object : ObserverResponseListener<BaseResponse<GalleryInfo>> {

                    override fun onNext(response: BaseResponse<GalleryInfo>?) {
                        hideLoading()
                        if (response?.isOk() == true && response.data?.galleries?.isNotEmpty() == true) {
                            val galleryInfo = response.data!!.galleries[0]
                            galleryInfo?.let {
                                // The placeholder had no server id. Copying the returned id onto
                                // it is what lets deleteGallery later delete it on the server.
                                videoThumbAdapter.data[0].id = it.id
                                videoThumbAdapter.notifyDataSetChanged()

                                // If the grid now holds more than eight entries (for example nine
                                // after a video is added), the last entry is dropped from both
                                // adapters.
                                if (videoThumbAdapter.data.size > 7 + 1) {
                                    videoThumbAdapter.remove(videoThumbAdapter.data.size - 1)
                                    mGalleryPagerAdapter.remove(mGalleryPagerAdapter.data.size - 1)
                                }
                                updateGallery()
                            }

                            showMessage(getString(R.string.video_uploaded_successfully))
                        } else {
                            // A rejected upload removes the placeholder so no local-only video
                            // stays in the gallery.
                            videoThumbAdapter.remove(0)
                            mGalleryPagerAdapter.remove(0)
                            showMessage(response?.message)
                        }
                    }

                    override fun onError(t: ResponeThrowable) {
                        hideLoading()
                        videoThumbAdapter.remove(0)
                        mGalleryPagerAdapter.remove(0)
                    }
                })
    }

    /**
     * Rebuilds mImgList in grid order from type 1 entries. Any other type marks the profile
     * completed and disables video upload. Image upload stays enabled while there are fewer than
     * seven images; at seven it is disabled.
     */
    fun updateGallery() {
        mImgList.clear()
        videoThumbAdapter.data.forEach {
            val type = it.type
            if (type.value == 1) {
                mImgList.add(it.url)
            } else {
                UserDao.setProfileCompleted(true)
                tv_upload_video.isEnabled = false
            }
        }
        tv_upload_img.isEnabled = mImgList.size < 7
    }

    override fun onBackPressed() {
        //女生且需要强制上传视频
        if (!UserDao.isProfileCompleted() && UserDao.isGirl() && UserDao.enableFemaleVerify) {
            showCenterToast(getString(R.string.upload_image_video))
            return
        }
        super.onBackPressed()
    }

    /**
     * Every close of this screen posts the user-info refresh event, whether it comes from back or
     * from any other finish call.
     */
    override fun finish() {
        EventBus.getDefault().post(EventUpdateUserInfo(true))
        super.finish()
    }

    /**
     * Uploads the compressed avatar as a single image part flagged is_avatar. Success needs an OK
     * response with non-null data.
     */
    private fun uploadAvatarService(file: File) {
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        multipartBuilder.addFormDataPart(
            "files", file.name, RequestBody.create(MediaType.parse("image/jpg"), file)
        )
        val rawParams = hashMapOf<String, Any>()
        rawParams["is_avatar"] = true
        Api.getBaseModel().subscribe(this,
            Api.getApiService().publishDynamicAvatar(rawParams, multipartBuilder.build()),
            object : ObserverResponseListener<BaseResponse<Any>> {

                override fun onNext(response: BaseResponse<Any>) {

                    if (response.isOk() && response.data != null) {
                        isUploadHead = true
                        // The locally stored avatar path is set to the uploaded local file, with
                        // status set to the in-audit text. The status label shows the same text in
                        // gold.
                        LitePalUtils.updateUserAvatar(file.absolutePath, getString(R.string.in_audit))
                        //审核中
                        tv_avatar_status.text = getString(R.string.in_audit)
                        tv_avatar_status.setTextColor(resources.getColor(R.color.color_gold))
                        CommonPopup(this@ModifyUserActivity).showPopup(this@ModifyUserActivity)
                    } else {
                        showMessage(response.message)
                    }
                }

                // Avatar upload errors are swallowed without any message.
                override fun onError(t: ResponeThrowable) {
                }
            }, true, false)
    }

    companion object {
        /**
         * 上传图片的请求码
         */
        const val REQUEST_CODE_CHOOSE: Int = 7667

        /**
         * Opens this screen from the given context.
         */
        fun actionModifyUser(activity: Context) {
            Intent(activity, ModifyUserActivity::class.java).apply {
                activity.startActivity(this)
            }
        }
    }
}
