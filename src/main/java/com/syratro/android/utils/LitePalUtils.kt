/*
 * Reads and writes app data in the local LitePal database: the login user row matched by userId, a
 * launch config saved together with its heartbeat and push records, plus banners, beauty tags and
 * provinces. Loaders return null, or an empty list, when nothing is stored. Nothing is cached in
 * memory, so each call goes to the database.
 */
package com.syratro.android.utils

import com.syratro.android.entity.guide.speechcraft.bean.BeanSet
import com.syratro.android.entity.home.BannerBean
import com.syratro.android.entity.launch.HeartbeatBean
import com.syratro.android.entity.launch.LaunchInfo
import com.syratro.android.entity.launch.PushBean
import com.syratro.android.entity.location.ProvinceInfo
import com.syratro.android.entity.user.BeautyBean
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.model.user.UserDao
import org.litepal.LitePal
import org.litepal.exceptions.LitePalSupportException

object LitePalUtils {

    fun query(userId:Int): LoginUserInfo? {
        // LitePal's where() takes string arguments, hence the toString; findFirst yields null when
        // no row has this userId.
        return LitePal.where("userId = ?", userId.toString()).findFirst(LoginUserInfo::class.java)
    }

    fun loadLaunchInfo(): LaunchInfo? {
        return LitePal.findFirst(LaunchInfo::class.java)
    }

    fun loadHeartBeat(): HeartbeatBean? {
        return LitePal.findFirst(HeartbeatBean::class.java)
    }

    fun loadPush(): PushBean? {
        return LitePal.findFirst(PushBean::class.java)
    }
    fun loadSpeechcraftBeanSet(): BeanSet? {
        // This is the only loader that catches LitePalSupportException; on that failure it reports
        // null, the same as an empty table.
        return try {
            LitePal.findFirst(BeanSet::class.java)
        }catch (e: LitePalSupportException){
            null
        }
    }

    fun saveLaunchInfo(launchInfo: LaunchInfo) {
        //获取到心跳后存入本地
        launchInfo.heartbeat?.apply {
            // The heartbeat and push records are saved before the launch info, so they already
            // have rows of their own when their parent is saved.
            saveOrUpdate()
        }
        //获取到推送后存入本地
        launchInfo.push?.apply {
            saveOrUpdate()
        }
        launchInfo.saveOrUpdate()
    }

    fun saveBannerList(bannerList: List<BannerBean>){
        // The table is cleared first, so the stored banners always match the latest list; an empty
        // list leaves no banners at all.
        LitePal.deleteAll(BannerBean::class.java)
        LitePal.saveAll(bannerList)
    }

    fun loadBannerData(): List<BannerBean>? {
        return LitePal.findAll(BannerBean::class.java)
    }

    fun loadBeautyTags(): List<BeautyBean>? {
        return LitePal.findAll(BeautyBean::class.java)
    }

    fun updateUserAvatar(avatar: String, status:String?=""){
        val userInfo = LitePal.where("userId = ?", UserDao.userId.toString()).findFirst(LoginUserInfo::class.java)
        // If the current UserDao.userId has no stored row, nothing is changed.
        val info: LoginUserInfo = userInfo ?: return
        info.headimg = avatar
        // When status is left out, the default stores an empty string, not null.
        info.avatarStatus = status
        info.saveOrUpdate()
    }

    fun saveProvinceList(provinceList: List<ProvinceInfo>){
        // Unlike saveBannerList, this saves the provinces without deleting existing rows first.
        LitePal.saveAll(provinceList)
    }

    fun loadProvinceList():List<ProvinceInfo> {
        return LitePal.findAll(ProvinceInfo::class.java)
    }

    fun clear(){
        // Removes every stored login user, not only the current one.
        LitePal.deleteAll(LoginUserInfo::class.java)
    }
}
