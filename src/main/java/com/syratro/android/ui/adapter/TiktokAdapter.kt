/*
 * Supplies ViewPager pages, one per AnchorInfo, each showing a video cover, avatar, name, age and
 * a stats badge. Pages removed in destroyItem are parked in a view pool and reused by the next
 * instantiateItem, with the ViewHolder carried on the view's tag. Each created page registers its
 * first video url with PreloadManager, and destroyItem removes that task, so preloading follows
 * the pages the pager currently holds. Data only grows, through addData or addList, each of which
 * calls notifyDataSetChanged.
 */
package com.syratro.android.ui.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.syratro.android.R
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.view.TikTokView
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.cache.PreloadManager

import de.hdodenhof.circleimageview.CircleImageView

class TiktokAdapter : PagerAdapter() {


    /**
     * Views detached by destroyItem, taken oldest-first by instantiateItem before it inflates
     * anything new.
     */
    private val mViewPool: ArrayList<View> = ArrayList()
    private val mVideoList: ArrayList<AnchorInfo> = ArrayList()

    fun addData(data: AnchorInfo) {
        mVideoList.add(data)
        notifyDataSetChanged()
    }

    fun addList(data: List<AnchorInfo>) {
        mVideoList.addAll(data)
        notifyDataSetChanged()
    }

    fun getData() = mVideoList

    /**
     * instantiateItem returns the page view itself as its key object, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount() = mVideoList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val view: View
        val holder: ViewHolder
        if (mViewPool.size > 0) {
            view = mViewPool[0]
            mViewPool.removeAt(0)
            // ViewHolder's init stored the holder on the view's tag, so a pooled view keeps its
            // resolved child views.
            holder = view.tag as ViewHolder
        } else {
            view =
                LayoutInflater.from(context).inflate(R.layout.item_tiktok, container, false)
            holder = ViewHolder(view)
        }
        val info = mVideoList[position]
        // Only the gallery's first video is used, both for preloading and for the cover; the task
        // is tagged with the page position.
        PreloadManager.getInstance(context).addPreloadTask(info.gallery!!.video[0].url, position)
        Glide.with(context)
            .load(info.gallery!!.video[0].cover)
            .placeholder(R.mipmap.img_video_thumb)
            .into(holder.videoCover)

        ImageLoaderUtil.loadImgWithPlaceholderWithError(context, holder.ivUserAvatar, info.avatar, info.gender.value, info.id)
        // Pushes the avatar block down by the status bar height so it sits below the bar.
        holder.flUserAvatarContainer.setPadding(0,BarUtils.getStatusBarHeight(),0,0)
        holder.tvUserName.text = info.nick_name
        holder.tvUserAge.text = info.age.toString()
        UserConfig.setGenderStyle(holder.tvUserAge, info.gender.value)

        // Others get the rich icon instead, shown in the same ivGlamour view; an empty or missing
        // icon hides that view.
        if (UserDao.isGirlByGender(info.gender?.value ?: 0)) // 女性用户 显示魅力值
        {
            val icon = info.stats?.glamour?.icon
            if (!TextUtils.isEmpty(icon)) {
                holder.ivGlamour.visibility = View.VISIBLE
                ImageLoaderUtil.loadImg(context, holder.ivGlamour, info.stats!!.glamour!!.icon)
            } else {
                holder.ivGlamour.visibility = View.GONE
            }
        } else {
            val icon = info.stats?.rich?.icon
            if (!TextUtils.isEmpty(icon)) {
                holder.ivGlamour.visibility = View.VISIBLE
                ImageLoaderUtil.loadImg(context, holder.ivGlamour, info.stats!!.rich!!.icon)
            } else {
                holder.ivGlamour.visibility = View.GONE
            }
        }

        //标记adapter position，在外面方便获取
        holder.mPosition = position

        holder.flUserAvatarContainer.setOnClickListener {
            // The container's context must be an Activity, or this cast throws when the avatar is
            // clicked.
            PersonCenterActivity.actionPersonCenter(context as Activity,info.id)
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        // Looks up the item by position, so the list must still hold it there; the preload task is
        // removed by url and the view returns to the pool.
        val info = mVideoList[position]
        PreloadManager.getInstance(container.context).removePreloadTask(info.gallery!!.video[0].url)
        mViewPool.add(view)
    }

    /**
     * Resolves the child views once per inflated layout; pooled views that are reused skip this
     * lookup.
     */
    inner class ViewHolder(itemView: View) {
        lateinit var videoCover: ImageView
        lateinit var ivUserAvatar: CircleImageView
        lateinit var tvUserName : TextView
        lateinit var tvUserAge : TextView
        lateinit var ivGlamour : ImageView
        lateinit var mPlayerContainer: FrameLayout
        lateinit var mTikTokView: TikTokView
        lateinit var flUserAvatarContainer : FrameLayout
        var mPosition = 0

        init {
            mPlayerContainer = itemView.findViewById(R.id.fl_video_container)
            mTikTokView = itemView.findViewById(R.id.tiktok_view)
            videoCover = itemView.findViewById(R.id.img_video_cover)
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar)
            tvUserName = itemView.findViewById(R.id.tv_user_name)
            tvUserAge = itemView.findViewById(R.id.tv_user_age)
            ivGlamour = itemView.findViewById(R.id.img_glamour)
            flUserAvatarContainer = itemView.findViewById(R.id.fl_user_avatar_container)
            itemView.tag = this
        }
    }
}
