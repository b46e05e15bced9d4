/*
 * Base class for chat-message renderers built from a Bean. createInstance chooses the subclass
 * from the bean's type by reflection, so each subclass must be in this package, be named
 * <type>Speechcraft and have a public constructor taking a Bean.
 */
package com.syratro.android.entity.guide.speechcraft

import android.content.Context
import com.syratro.android.entity.guide.speechcraft.bean.Bean
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

abstract class Speechcraft constructor(val bean: Bean) {

    abstract fun renderTo(
        context: Context,
        parent: ICustomMessageViewGroup,
        info: MessageInfo?
    )

    fun getType() = bean.type

    companion object {
        /**
         * Readable from anywhere but assignable only inside Speechcraft.
         */
        var TAG = "Speechcraft"
            private set

        // Resolves "<package>.<type>Speechcraft" by reflection
        fun createInstance(bean: Bean): Speechcraft {
            // Type QA loads QASpeechcraft. An unknown type throws ClassNotFoundException, and a
            // class without a Bean constructor throws NoSuchMethodException.
            return javaClass.`package`.let {
                val cls = Class.forName("${it.name}.${bean.type}Speechcraft")
                cls.getConstructor(Bean::class.java)
                        .newInstance(bean) as Speechcraft
            }
        }
    }
}
