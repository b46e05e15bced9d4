package com.syratro.android.entity.launch

import com.syratro.android.entity.home.BannerBean
import org.litepal.crud.LitePalSupport

/**
 * Start-up configuration (launch_v2), stored by LitePal: IM id prefix, settings, banners, the
 * heartbeat and push settings.
 */
data class LaunchInfo(
    var prefix: String? = null,
    var settings: SettingBean? = null,
    var banner: List<BannerBean>? = null,
    var heartbeat: HeartbeatBean? = null,
    var push: PushBean? = null
) : LitePalSupport()
