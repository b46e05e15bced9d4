/*
 * Shows and edits the logged-in user's charge settings: video, audio and contact prices, plus a
 * switch for private-message charging. On start it fetches the user's score, then the current
 * settings and price levels. Those levels fill three lists that back three option pickers.
 * Choosing a level or flipping the switch sends one request, and on success the cached user record
 * and the label are updated. The switch listener is muted while the switch is set from code, so
 * loading or reverting it never sends a request.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View

import com.bigkoo.pickerview.view.OptionsPickerView
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.ChargeData
import com.syratro.android.entity.user.ChargingInfo
import com.syratro.android.entity.user.UserRatingInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.createOptionsPickerView
import com.syratro.android.utils.ExceptionHandle.ResponeThrowable
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.activity_charge_setting.*

class ChargeSettingActivity: BaseActivity(), View.OnClickListener {

    // Built in initView before any data exists, and filled with options later by
    // loadChargeSetting.
    private var mVideoPickerView: OptionsPickerView<Any>? = null

    private var mAudioPickerView: OptionsPickerView<Any>? = null

    private var mContactPickerView: OptionsPickerView<Any>? = null

    // Each list is the picker's data source, so the picker's selected index is a direct index into
    // it.
    private val videoLevelList = mutableListOf<ChargeData>()

    private val audioLevelList = mutableListOf<ChargeData>()

    private val contactLevelList = mutableListOf<ChargeData>()

    // True only inside setPmChecked; while set, the switch listener ignores changes so they are
    // not sent to the server.
    private var mSkipPmToggle = false

    override fun getLayoutId(): Int {
        return R.layout.activity_charge_setting
    }

    override fun getPageName() = getString(R.string.charge_setting_page)

    override fun initView() {
        // Starts the chain of requests: the score request triggers the settings request, which
        // fills the lists the pickers read.
        loadUserGlamour()
        createVideoPicker()
        createAudioPicker()
        createContactPicker()
        rl_charge_audio.setOnClickListener(this)
        rl_charge_video.setOnClickListener(this)
        rl_contact_charge.setOnClickListener(this)
        switch_chat_pm.setOnCheckedChangeListener { _, isChecked ->
            if (!mSkipPmToggle) chargePmPrice(isChecked)
        }
    }

    // Changes the switch from code without sending a request, for example when loading the saved
    // state or undoing a failed change.
    private fun setPmChecked(checked: Boolean) {
        mSkipPmToggle = true
        switch_chat_pm.isChecked = checked
        mSkipPmToggle = false
    }

    // The confirm button calls returnData, which passes the current indices to the select
    // callback, then closes the picker; cancel only closes it.
    private fun createAudioPicker() {
        mAudioPickerView = createOptionsPickerView(this, getString(R.string.charge_setting), {
            mAudioPickerView?.dismiss()
        }, {
            mAudioPickerView?.returnData()
            mAudioPickerView?.dismiss()
        }, false) { options1, _, _ ->
            val price = audioLevelList[options1].value
            chargeAudioPrice(price)
        }
    }

    private fun createVideoPicker() {
        mVideoPickerView = createOptionsPickerView(this, getString(R.string.charge_setting), {
            mVideoPickerView?.dismiss()
        }, {
            mVideoPickerView?.returnData()
            mVideoPickerView?.dismiss()
        }, false) { options1, _, _ ->
            val price = videoLevelList[options1].value
            chargeVideoPrice(price)
        }
    }

    private fun createContactPicker() {
        mContactPickerView = createOptionsPickerView(this, getString(R.string.contact_settings), {
            mContactPickerView?.dismiss()
        }, {
            mContactPickerView?.returnData()
            mContactPickerView?.dismiss()
        }, false) { options1, _, _ ->
            val price = contactLevelList[options1].value
            chargeContactPrice(price)
        }
    }

    // On success the new price goes into the cached user record and is saved, and the label shows
    // it. If no user is cached, the save is skipped but the label still changes.
    private fun chargeVideoPrice(value: Int) {
        Api.getBaseModel().subscribe(this, Api.getApiService().chargeVideo(value),
                object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t?.isOk() == true) {
                            val info = UserDao.loginUserInfo()
                            info?.video_price = value
                            info?.saveOrUpdate()
                            // A price of 0 shows the free text; 5 shows "5" followed by the
                            // per-minute gold unit.
                            tv_charging_video.text = if (value == 0) getString(R.string.free) else "$value" + getString(R.string.gold_minute)
                        } else {
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ResponeThrowable?) {
                        showMessage("${getString(R.string.failed_to_modify_settings)}:${e?.localizedMessage}")
                    }
                })
    }

    private fun chargeContactPrice(value: Int) {
        Api.getBaseModel().subscribe(this, Api.getApiService().chargeContact(value),
                object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t?.isOk() == true) {
                            val info = UserDao.loginUserInfo()
                            info?.contact_price = value
                            info?.saveOrUpdate()
                            // Contact prices use the plain gold unit, not the per-minute one used
                            // for video and audio.
                            tv_charging_contact.text = if (value == 0) getString(R.string.free) else "$value" + getString(R.string.txt_gold)
                        } else {
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ResponeThrowable?) {
                        showMessage("${getString(R.string.failed_to_modify_settings)}:${e?.localizedMessage}")
                    }
                })
    }

    /**
     * 开启关闭会话私信
     */
    private fun chargePmPrice(value: Boolean) {
        // The switch has already changed when this runs, so on a failed reply or an error the
        // switch is set back to !value through setPmChecked, which sends no further request.
        Api.getBaseModel().subscribe(this, Api.getApiService().chargeLetter(value),
                object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t?.isOk() != true) {
                            setPmChecked(!value)
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ResponeThrowable?) {
                        setPmChecked(!value)
                        showMessage("${getString(R.string.failed_to_modify_settings)}:${e?.localizedMessage}")
                    }
                })
    }

    private fun chargeAudioPrice(value: Int) {
        Api.getBaseModel().subscribe(this, Api.getApiService().chargeAudio(value),
                object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t?.isOk() == true) {
                            val info = UserDao.loginUserInfo()
                            info?.audio_price = value
                            info?.saveOrUpdate()
                            tv_charging_audio.text = if (value == 0) getString(R.string.free) else "$value" + getString(R.string.gold_minute)
                        } else {
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ResponeThrowable?) {
                        showMessage("${getString(R.string.failed_to_modify_settings)}:${e?.localizedMessage}")
                    }
                })
    }

    // score is the user's own score. A level is marked with its name when it needs more than the
    // user has.
    private fun loadChargeSetting(score: Int) {
        Api.getBaseModel().subscribe(this, Api.getApiService().chargingInfo(), object : ObserverResponseListener<BaseResponse<ChargingInfo>> {
            override fun onNext(t: BaseResponse<ChargingInfo>) {
                // An ok reply with null data changes nothing and shows no message, because the
                // else branch only handles failed replies.
                if (t.isOk() && t.data != null) {
                    // Clearing first stops a repeated load from adding the levels twice.
                    videoLevelList.clear()
                    audioLevelList.clear()
                    contactLevelList.clear()
                    tv_charging_video.text = if (t.data.settings.video_price == 0) getString(R.string.free) else t.data.settings.video_price.toString() + getString(R.string.gold_minute)
                    tv_charging_audio.text = if (t.data.settings.audio_price == 0) getString(R.string.free) else t.data.settings.audio_price.toString() + getString(R.string.gold_minute)
                    tv_charging_contact.text = if (t.data.settings.contact_price == 0) getString(R.string.free) else t.data.settings.contact_price.toString() + getString(R.string.txt_gold)
                    // Any non-zero pm_charge_enabled turns the switch on. setPmChecked keeps this
                    // from being sent back as a change.
                    setPmChecked(t.data.settings.pm_charge_enabled != 0)
                    t.data.levels.forEach {
                        // With score 30, a level with score 50 gets the charm suffix with its
                        // name, and one with score 20 gets an empty suffix. A level whose max
                        // price is 0 is labelled free.
                        videoLevelList.add(if (it.max_video_price == 0) ChargeData(it.max_video_price, getString(R.string.free)) else ChargeData(it.max_video_price, "${getString(R.string.gold_minute)} ${if (it.score > score) "(${getString(R.string.txt_charm)}${it.name}${getString(R.string.txt_optional)})" else ""}"))
                        audioLevelList.add(if (it.max_audio_price == 0) ChargeData(it.max_audio_price, getString(R.string.free)) else ChargeData(it.max_audio_price, "${getString(R.string.gold_minute)} ${if (it.score > score) "${getString(R.string.txt_charm)}(${it.name}${getString(R.string.txt_optional)})" else ""}"))
                        contactLevelList.add(if (it.max_contact_price == 0) ChargeData(it.max_contact_price, getString(R.string.free)) else ChargeData(it.max_contact_price, "${getString(R.string.txt_gold)} ${if (it.score > score) "${getString(R.string.txt_charm)}(${it.name}${getString(R.string.txt_optional)})" else ""}"))
                    }
                    // Handing the filled lists to the pickers is what gives onClick something to
                    // show.
                    mAudioPickerView?.setPicker(audioLevelList)
                    mVideoPickerView?.setPicker(videoLevelList)
                    mContactPickerView?.setPicker(contactLevelList)
                } else if (!t.isOk()) {
                    showMessage(t.message)
                }
            }

            override fun onError(e: ResponeThrowable?) {
            }
        }, true, false)
    }

    private fun loadUserGlamour() {
        // Only a successful reply goes on to loadChargeSetting. If this request fails, the lists
        // stay empty and taps on the rows do nothing.
        Api.getBaseModel().subscribe(this, Api.getApiService().loadUserGlamour(UserDao.userId), object : ObserverResponseListener<BaseResponse<UserRatingInfo>> {
            override fun onNext(t: BaseResponse<UserRatingInfo>) {
                if (t.isOk()) {
                    // A missing score counts as 0, so every level with a positive score gets
                    // marked.
                    val score = t.data?.score ?: 0
                    // Updates the cached user's glamour value in memory. No save is called here.
                    UserDao.loginUserInfo()?.glamour = score
                    loadChargeSetting(score)
                } else {
                    showMessage(t.message)
                }
            }

            override fun onError(e: ResponeThrowable?) {
            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // The check on an empty list stops a picker from opening before the levels have
            // arrived.
            R.id.rl_charge_audio -> if (audioLevelList.isNotEmpty()) mAudioPickerView?.show()
            R.id.rl_charge_video -> if (videoLevelList.isNotEmpty()) mVideoPickerView?.show()
            R.id.rl_contact_charge -> if (contactLevelList.isNotEmpty()) mContactPickerView?.show()
        }
    }

    companion object {
        /**
         * Opens this screen from any activity, with no extras.
         */
        fun actionChargeSetting(activity: Activity) {
            activity.startActivity(Intent(activity, ChargeSettingActivity::class.java))
        }
    }

}
