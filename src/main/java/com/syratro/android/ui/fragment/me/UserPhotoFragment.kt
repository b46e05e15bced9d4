/*
 * Shows a paged three-column grid of a user's photos. loadData reads the user id, sets up the
 * RecyclerView and adapter, and starts the first fetch. loadPhoto asks loadMineDynamic for page
 * mPage with type 1 and flattens every record's file URLs into one string list. Page 1 replaces
 * the adapter data, and later pages append to it. The load-more listener increments mPage before
 * each fetch, and a tap opens ViewBigImageActivity over all loaded URLs.
 */
package com.syratro.android.ui.fragment.me

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.dynamic.DynamicRecordsInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.mine.ViewBigImageActivity
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.progress.ObserverResponseListener

class UserPhotoFragment : BaseFragment() {

    private var mPhotoAdapter: PhotoAdapter? = null

    private var mUserId: Int = 0
    /**
     * Starts at 1 and is only ever incremented by load-more, so it always names the next page to
     * request.
     */
    private var mPage = 1

    override fun getLayoutId(): Int = R.layout.fragment_recyclerview

    override fun init() {
        loadData()
    }

    private fun loadData() {
        // Without arguments the id falls back to 0.
        mUserId = arguments?.getInt(EXTRA_USER_ID) ?: 0
        requireView().findViewById<RecyclerView>(R.id.recycler_base).layoutManager = GridLayoutManager(this.mActivity, 3)
        (requireView().findViewById<RecyclerView>(R.id.recycler_base).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        requireView().findViewById<RecyclerView>(R.id.recycler_base).addItemDecoration(CommonItemDecoration(20, 0, 10, 10))
        mPhotoAdapter = PhotoAdapter()
        mPhotoAdapter?.openLoadAnimation(3)
        val emptyView = EmptyView(this.mActivity)
        emptyView.setEmptyText("空空如也o(╥﹏╥)o")
        mPhotoAdapter?.setEmptyView(emptyView)
        requireView().findViewById<RecyclerView>(R.id.recycler_base).adapter = mPhotoAdapter
        // Binding the adapter to the RecyclerView lets its empty view and load-more footer attach
        // to that list.
        mPhotoAdapter?.bindToRecyclerView(requireView().findViewById(R.id.recycler_base))

        mPhotoAdapter?.setOnLoadMoreListener({
            // The page is bumped before fetching, so the first load-more requests page 2.
            this@UserPhotoFragment.mPage++
            loadPhoto()
        }, requireView().findViewById(R.id.recycler_base))

        loadPhoto()

        mPhotoAdapter?.onItemClickListener =
            object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // Each adapter item is one URL, so the clicked position indexes straight into
                    // this list.
                    val imgList = mPhotoAdapter?.data as ArrayList<String>
                    ViewBigImageActivity.actionImgActivity(mActivity, position, imgList)
                }
            }
    }

    private fun loadPhoto() {
        val map = HashMap<String, Any>()
        map["user_id"] = mUserId
        map["page"] = mPage
        map["type"] = 1
        Api.getBaseModel()
            .subscribe(this@UserPhotoFragment.mActivity, Api.getApiService()
                .loadMineDynamic(map), object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo>> {
                override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                    if (t.isOk && t.data != null) {
                        val imgList = ArrayList<String>()
                        // Records are flattened in order: two records with 3 and 2 files give 5
                        // URLs, the first record's files first.
                        for (info in t.data!!.records) {
                            for (fileurl in info.files) {
                                val img = fileurl.url
                                imgList.add(img)
                            }
                        }
                        // Page 1 replaces any existing items, and other pages append.
                        if (mPage == 1) {
                            mPhotoAdapter?.setNewData(imgList)
                        } else {
                            mPhotoAdapter?.addData(imgList)
                        }
                        // A page with no photos ends load-more. Otherwise marking the load complete
                        // lets the next scroll to the bottom request another page.
                        if (imgList.isEmpty()) {
                            mPhotoAdapter?.loadMoreEnd(true)
                        } else {
                            mPhotoAdapter?.loadMoreComplete()
                        }
                    } else {
                        // A failed or empty response ends load-more, so scrolling requests no
                        // further pages.
                        mPhotoAdapter?.loadMoreEnd(true)
                    }

                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    // Network or parse errors also end load-more, so there is no retry by
                    // scrolling.
                    mPhotoAdapter?.loadMoreEnd(true)
                }
            })
    }

    /**
     * Each item is a URL string loaded into iv_photo_thumb, with a rounded shape drawable as the
     * placeholder.
     */
    private inner class PhotoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo) {

        override fun convert(helper: BaseViewHolder, item: String) {
            ImageLoaderUtil.loadImgWithPlaceholder(
                mContext,
                helper.getView<View>(R.id.iv_photo_thumb) as ImageView,
                item,
                R.drawable.shape_thumb_radius
            )
        }
    }

    companion object {

        private val EXTRA_USER_ID = "extra_user_id"

        /**
         * The id is stored under EXTRA_USER_ID, and loadData reads it back under the same key.
         */
        fun getInstance(userId: Int): UserPhotoFragment {
            val fragment = UserPhotoFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_USER_ID, userId)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
