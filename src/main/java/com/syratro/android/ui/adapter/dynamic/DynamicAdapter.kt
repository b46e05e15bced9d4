/*
 * Binds each feed post (DynamicInfo) to an item_dynamic row. The row shows the author's avatar and
 * frame, nickname, age and rating badge, then the text, like state, time and place, and finally
 * either a video thumbnail or a nested photo grid. Rows are recycled, so each branch sets or hides
 * its views to keep an earlier post's content from showing. Taps on the avatar, menu, like and
 * video are only registered as child clicks for the adapter's owner to handle. Photo taps open
 * ViewBigImageActivity directly with the post's URL list, and ImgListAdapter, built on each bind
 * with the file count, fills the grid.
 */
package com.syratro.android.ui.adapter.dynamic

import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.syratro.android.R
import com.syratro.android.entity.dynamic.DynamicInfo
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.ViewBigImageActivity
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.SvgUtil

/**
 * showFollow only decides whether the more button (iv_dynamic_more) is visible, and it defaults to
 * true.
 */
class DynamicAdapter(private var showFollow: Boolean = true) : BaseQuickAdapter<DynamicInfo, BaseViewHolder>(R.layout.item_dynamic) {

    /**
     * One SvgUtil instance is fetched per adapter and shared by all of its rows.
     */
    val mSvgUtil = SvgUtil.getInstance()

    override fun convert(helper: BaseViewHolder, item: DynamicInfo) {
        val userAvatar = item.user?.avatar ?: ""
        // When the user or avatar is missing, an empty URL is passed, so the placeholder chosen by
        // gender shows; gender 0 is used when it is unknown.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView(R.id.iv_user_avatar), userAvatar, if (UserDao.isGirlByGender(item.user?.gender?.value ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
        ImageLoaderUtil.loadImgNoPlace(mContext, helper.getView<ImageView>(R.id.img_avatar_frame), item.user?.vip?.avatar_frame ?: "")
        // These ids are reported through the adapter's child click listener, and this class does
        // nothing else on tap.
        helper.addOnClickListener(R.id.iv_user_avatar)
        helper.addOnClickListener(R.id.iv_dynamic_more)
        helper.addOnClickListener(R.id.ll_like_container)

        if (UserDao.nickNameRed(item.user?.vip?.value)) {
            helper.setTextColor(R.id.tv_user_nick, mContext.resources.getColor(R.color.red_stroke))
        } else {
            helper.setTextColor(R.id.tv_user_nick, mContext.resources.getColor(R.color.color666666))
        }

        // Status 3 shows its text in gold and status 4 in red; every other value clears the text
        // so a recycled row does not keep the last post's label.
        when (item.status.value) {
            3 -> {
                helper.setText(R.id.tv_post_status, item.status.text)
                helper.setTextColor(R.id.tv_post_status, mContext.resources.getColor(R.color.color_gold))
            }
            4 -> {
                helper.setText(R.id.tv_post_status, item.status.text)
                helper.setTextColor(R.id.tv_post_status, mContext.resources.getColor(R.color.red_stroke))
            }
            else -> {
                helper.setText(R.id.tv_post_status, null)
            }
        }

        // The same animation asset is loaded into the head view on every bind, with an empty
        // completion callback.
        mSvgUtil.loadSvg("diamond.svga", helper.getView(R.id.svga_head), 0, null) {}

        // A missing user or nickname shows a fixed placeholder text.
        helper.setText(R.id.tv_user_nick, item.user?.nick_name ?: "未知")
        helper.setText(R.id.tv_user_age, item.user?.age.toString())
        UserConfig.setGenderStyle(helper.getView(R.id.tv_user_age), item.user?.gender?.value ?: 0)

        // 动态文字内容
        if (!TextUtils.isEmpty(item.content)) {
            // setGone with true makes the view visible and with false hides it as GONE, here and
            // below.
            helper.setGone(R.id.tv_dynamic_content, true)
            helper.getView<ExpandableTextView>(R.id.tv_dynamic_content).setContent(item.content)
        } else {
            helper.setGone(R.id.tv_dynamic_content, false)
        }

        // Girls show the glamour icon and everyone else the rich icon; missing stats give an empty
        // URL.
        val iconImage = if (UserDao.isGirlByGender(item.user?.gender?.value ?: 0)) {
            item.user?.stats?.glamour?.icon
        } else {
            item.user?.stats?.rich?.icon
        }
        ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.img_user_rating_score), iconImage ?: "")

        helper.setText(R.id.tv_dynamic_like, item.total_likes.toString())
        helper.setImageResource(R.id.iv_like_state, if (item.isLiked) R.mipmap.icon_like_heart else R.mipmap.icon_unlike_heart)
        helper.setTextColor(R.id.tv_dynamic_like, mContext.resources.getColor(if (item.isLiked) R.color.colorAccent else R.color.colorCCCCCC))
        helper.setGone(R.id.iv_dynamic_more, showFollow)

        // time_created is in seconds, so multiplying by 1000 gives the milliseconds that
        // millis2String expects.
        helper.setText(R.id.tv_user_publish_time, TimeUtils.millis2String(item.time_created * 1000, "MM-dd HH:mm"))

        val geo = item.geo
        if (geo != null) {
            // The address shows only when a city exists, and a non-empty location is preferred as
            // its text: a city with an empty location shows the city, while an empty city hides
            // the row even if a location is set.
            if (!TextUtils.isEmpty(geo.city)) {
                helper.setGone(R.id.tv_dynamic_address, true)
                var text: String = if (!TextUtils.isEmpty(geo.location)) geo.location else geo.city
                helper.setText(R.id.tv_dynamic_address, text)
            } else {
                helper.setGone(R.id.tv_dynamic_address, false)
            }
        } else {
            helper.setGone(R.id.tv_dynamic_address, false)
        }

        // Type 2 renders as video: a square whose side is screen width minus 140dp (1080px at 3x
        // density gives 1080 − 420 = 660px), with the first file's cover as thumbnail.
        when (item.type.value) {
            2 -> {
                helper.setGone(R.id.layoutContainer, true)
                helper.setGone(R.id.recycler_dynamic_photo, false)
                val layoutParams = helper.getView<FrameLayout>(R.id.layoutContainer).layoutParams
                layoutParams.width = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(140f)
                layoutParams.height = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(140f)

                if (item.files != null && item.files.isNotEmpty()) {
                    ImageLoaderUtil.loadImgWithPlaceholder(mContext, helper.getView<ImageView>(R.id.iv_video_thumb), item.files[0].cover.thumb, R.drawable.shape_default_rect_header)
                }

                helper.addOnClickListener(R.id.video_container)
            }
            else -> {
                helper.setGone(R.id.layoutContainer, false)
                helper.setGone(R.id.recycler_dynamic_photo, item.files != null && item.files.isNotEmpty())
                if (item.files != null && item.files.isNotEmpty()) {
                    val recyclerView = helper.getView<RecyclerView>(R.id.recycler_dynamic_photo)
                    recyclerView.isNestedScrollingEnabled = false
                    // The column count equals the file count up to three: 1 file gives 1 column, 2
                    // give 2, and 5 give 3.
                    if (item.files.size < 3) {
                        recyclerView.layoutManager = GridLayoutManager(mContext, item.files.size)
                    } else {
                        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
                    }

                    // The guard stops a recycled RecyclerView from gaining another decoration, and
                    // so extra spacing, on every bind.
                    if (recyclerView.itemDecorationCount < 1) {
                        recyclerView.addItemDecoration(CommonItemDecoration(0, 12, 6, 6))
                    }

                    // A new inner adapter is made on each bind and given the file count, which
                    // decides thumbnail size.
                    val imgListAdapter = ImgListAdapter(item.files.size)
                    imgListAdapter.setNewData(item.files)
                    recyclerView.adapter = imgListAdapter

                    // URLs are kept in file order so the tapped grid position points at the same
                    // image in the viewer.
                    val imgList = ArrayList<String>()
                    for (bean in item.files) {
                        imgList.add(bean.url)
                    }

                    imgListAdapter.setOnItemClickListener { _, _, position ->
                        ViewBigImageActivity.actionImgActivity(mContext, position, imgList)
                    }
                }
            }
        }
    }
}
