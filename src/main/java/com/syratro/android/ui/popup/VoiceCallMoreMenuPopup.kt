/*
 * Shows a menu attached to an anchor view with two checkboxes, one for speaker and one for
 * speakerphone mute, both preset from Values. Clicks on either checkbox are passed to onViewClick
 * with the clicked view. Dismissal calls onViewClick with null, so callers can tell a click from a
 * close and read the new state from the CheckBox itself. The popup keeps no state beyond the
 * initial values.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.CheckBox
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.AttachPopupView
import com.syratro.android.R

/**
 * 更多功能popup
 */
class VoiceCallMoreMenuPopup(
    context: Context,
    private val initValues: Values = Values(),
    private val onViewClick: (v: View?) -> Unit = {}
) : AttachPopupView(context), View.OnClickListener {

    // Values is read only in onCreate. Changing its vars afterwards does not update checkboxes
    // that are already shown.
    data class Values(
        var enabledSpeaker: Boolean = false,
        var mutedSpeakPhone: Boolean = false
    )

    override fun getImplLayoutId(): Int = R.layout.layout_call_voice_menu

    override fun onCreate() {
        super.onCreate()

        findViewById<CheckBox>(R.id.cb_call_speakphone).apply {
            isChecked = initValues.enabledSpeaker
        }
        findViewById<CheckBox>(R.id.cb_call_speakphone_mute).apply {
            isChecked = initValues.mutedSpeakPhone
        }

        findViewById<CheckBox>(R.id.cb_call_speakphone).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cb_call_speakphone_mute).setOnClickListener(this)
    }

    override fun onDismiss() {
        super.onDismiss()
        // A null argument is how the caller learns that the menu closed.
        onViewClick(null)
    }

    override fun onClick(v: View?) {
        onViewClick(v)
    }

    /**
     * 在指定view上展示弹窗
     * @param v 依附view
     */
    fun showPopup(v: View) {
        // The offset shifts the popup left by half the anchor's width; for example, a 200px anchor
        // moves it 100px left. toggle() shows the popup if it is hidden and dismisses it if it is
        // already showing.
        XPopup.Builder(context)
            .atView(v)
            .offsetX(-v.width / 2)
            .asCustom(this)
            .toggle()

    }
}
