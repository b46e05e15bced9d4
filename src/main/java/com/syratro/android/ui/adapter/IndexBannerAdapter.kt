/*
 * Adapter for the banner library. Each slide inflates item_banner and loads the BannerBean's img
 * into it. A null bean, or a null img, loads an empty string.
 */
package com.syratro.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syratro.android.R
import com.syratro.android.entity.home.BannerBean
import com.syratro.android.utils.ImageLoaderUtil
import com.youth.banner.adapter.BannerAdapter

/**
 * @ClassName : IndexBannerAdapter.kt
 * @Description : 轮播图适配器
 */
class IndexBannerAdapter(private var context: Context, data: List<BannerBean?>?) :
    BannerAdapter<BannerBean, IndexBannerAdapter.BannerViewHolder>(data) {
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // The view is inflated with attachToRoot false, because the banner's RecyclerView attaches
        // it itself.
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindView(
        holder: BannerViewHolder?,
        data: BannerBean?,
        position: Int,
        size: Int
    ) {
        holder?.imageView?.let {
            // Images load through the context passed to the constructor, not through the parent
            // view's context.
            ImageLoaderUtil.loadImg(context, it, data?.img ?: "")
        }
    }

    inner class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The image view stays null if item_banner has no iv_banner, and onBindView then skips
         * loading.
         */
        var imageView:ImageView? = view.findViewById(R.id.iv_banner)
    }
}
