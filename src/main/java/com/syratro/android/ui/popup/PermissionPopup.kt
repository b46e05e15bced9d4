/*
 * Shows a centered dialog that lists the permissions the app asks for, each with an icon and a
 * reason, and reports the user's choice through a Boolean callback. The five rows are fixed in
 * code. Tapping the open button reports true and logs an analytics event; tapping the close icon
 * reports false. Either action then dismisses the popup, so the callback runs at most once for
 * each button tap before the dismissal.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.entity.launch.PermissionInfo
import com.syratro.android.utils.UmengEvent

/**
 * @desc 权限申请Popup
 */
class PermissionPopup : CenterPopupView {

    /**
     * The default no-op is used when the popup is built with the one-argument constructor.
     */
    private var mCallBack: ((Boolean) -> Unit) = {}

    constructor(context: Context) : super(context)

    constructor(context: Context, callBack: ((Boolean) -> Unit)) : this(context) {
        mCallBack = callBack
    }

    override fun getImplLayoutId(): Int = R.layout.layout_request_permissions

    /**
     * Caps the dialog at 70% of the screen height; the multiply happens before the integer divide,
     * so 2000 px gives 1400.
     */
    override fun getMaxHeight(): Int = ScreenUtils.getScreenHeight() * 7 / 10

    override fun onCreate() {
        super.onCreate()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_permission)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Permission Adapter
        val adapter = object : BaseQuickAdapter<PermissionInfo, BaseViewHolder>(R.layout.item_permission) {
            override fun convert(helper: BaseViewHolder, item: PermissionInfo) {
                helper.setText(R.id.tv_permission_des, item.des)
                helper.setImageResource(R.id.iv_permission_icon, item.icon)
            }
        }
        recyclerView.adapter = adapter

        // The order of this list is the order in which the rows appear.
        val permissionInfoList = ArrayList<PermissionInfo>().apply {
            add(PermissionInfo(R.mipmap.img_permission_camera, "打开相机才能使用视频通话"))
            add(PermissionInfo(R.mipmap.img_permission_audio, "打开麦克风才能语音"))
            add(PermissionInfo(R.mipmap.img_permission_storage, "打开相册才能使用照片"))
            add(PermissionInfo(R.mipmap.img_permission_read_phone, "打开手机信息权限才能绑定ID"))
            add(PermissionInfo(R.mipmap.img_permission_location, "打开地理位置就知道定位哦"))
        }
        adapter.setNewData(permissionInfoList)

        findViewById<TextView>(R.id.tv_open_permissions).setOnClickListener {
            UmengEvent.eventPermission()
            // The callback runs before dismiss, so the caller gets the result while the popup is
            // still attached.
            mCallBack(true)
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_permission_close).setOnClickListener {
            mCallBack(false)
            dismiss()
        }
    }

}
