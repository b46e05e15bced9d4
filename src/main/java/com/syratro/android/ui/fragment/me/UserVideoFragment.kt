/*
 * Shows the video files of one user's posts in a three-column grid, loading one page at a time.
 * The user id comes from the arguments that getInstance writes. mPage is advanced by load-more,
 * and loadVideo reads it to replace the data on page 1 or append on later pages. Tapping a cell
 * opens the preview with that file's url and cover thumbnail.
 */
package com.syratro.android.ui.fragment.me

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.dynamic.DynamicInfo
import com.syratro.android.entity.dynamic.DynamicRecordsInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.dynamic.VideoPreviewActivity
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.progress.ObserverResponseListener

/**
 * A three-column grid of one user's videos (the files of their video posts, GET user/post/list
 * type 2), page by page; a tap plays the video.
 */
class UserVideoFragment : BaseFragment() {
    private val mVideoAdapter = VideoAdapter()
    private var mUserId = 0
    private var mPage = 1

    override fun getLayoutId(): Int = R.layout.fragment_recyclerview

    override fun init() {
        // Falls back to 0 when the fragment was not built through getInstance.
        mUserId = arguments?.getInt(EXTRA_USER_ID) ?: 0
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_base)
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        recyclerView.addItemDecoration(CommonItemDecoration(20, 0, 10, 10))
        mVideoAdapter.bindToRecyclerView(recyclerView)
        mVideoAdapter.setEmptyView(EmptyView(mActivity))
        mVideoAdapter.setOnLoadMoreListener({
            mPage++
            loadVideo()
        }, recyclerView)
        mVideoAdapter.setOnItemClickListener { _, _, position ->
            val file = mVideoAdapter.data[position]
            VideoPreviewActivity.actionVideoPreview(mActivity, file.url, file.cover?.thumb)
        }
        loadVideo()
    }

    private fun loadVideo() {
        val map = HashMap<String, Any>()
        map["user_id"] = mUserId
        map["page"] = mPage
        // Type 2 asks for video posts, but the reply is still filtered by type below.
        map["type"] = 2
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadMineDynamic(map),
            object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo>> {
                override fun onNext(t: BaseResponse<DynamicRecordsInfo>?) {
                    val records = t?.data?.records
                    // A failed or missing reply ends load-more for good, even though the page
                    // counter has already advanced.
                    if (t == null || !t.isOk() || records == null) {
                        mVideoAdapter.loadMoreEnd(true)
                        return
                    }
                    // Each post can hold several files, so one post may add several cells. For
                    // example, two video posts with 1 and 3 files give 4 cells. Posts of any other
                    // type are dropped.
                    val files = records.filter { it.type.value == 2 }.flatMap { it.files }
                    if (mPage == 1) mVideoAdapter.setNewData(files) else mVideoAdapter.addData(files)
                    // The end is judged by the raw post count, not by the files. A page whose
                    // posts were all filtered out still keeps load-more going, and only an empty
                    // page stops it.
                    if (records.isEmpty()) mVideoAdapter.loadMoreEnd(true) else mVideoAdapter.loadMoreComplete()
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    mVideoAdapter.loadMoreEnd(true)
                }
            })
    }

    private class VideoAdapter : BaseQuickAdapter<DynamicInfo.FilesBean, BaseViewHolder>(R.layout.item_photo) {
        override fun convert(helper: BaseViewHolder, item: DynamicInfo.FilesBean) {
            ImageLoaderUtil.loadImgWithPlaceholder(mContext, helper.getView(R.id.iv_photo_thumb) as ImageView,
                item.cover?.thumb ?: "", R.drawable.shape_thumb_radius)
        }
    }

    companion object {
        private const val EXTRA_USER_ID = "extra_user_id"

        /**
         * This factory is the only way the user id reaches init; a fragment built directly loads
         * user 0.
         */
        fun getInstance(userId: Int): UserVideoFragment {
            val fragment = UserVideoFragment()
            fragment.arguments = Bundle().apply { putInt(EXTRA_USER_ID, userId) }
            return fragment
        }
    }
}
