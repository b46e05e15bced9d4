/*
 * Defines one stored text entry, a LitePal row with type, pool, index and text, and the typed
 * views of that text. makeInstance picks a nested Text subclass by reflection from the type string
 * and falls back to plain Text, so types QA and QAnswer get their JSON text parsed into QARawData
 * and described by its question. description is built lazily from rawText and kept out of the
 * database. toString fills it before the bean is turned into JSON.
 */
package com.syratro.android.entity.guide.speechcraft.bean

import com.blankj.utilcode.util.GsonUtils
import com.syratro.android.entity.guide.speechcraft.Speechcraft
import com.syratro.android.utils.MD5Util
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

class Bean(
    /* 语料类型 */
    val type: String,
    /* 语料池，1通用文本，2挂机 */
    val pool: Int,
    /* 语料文件内的ID */
    val index: Int,
    /* 语料 */
    val text: String
) : LitePalSupport() {
    enum class Pool(val value: Int) {
        GENERIC(1),
        HANGUP(2);

        companion object {
            /**
             * first throws NoSuchElementException when no pool has the value, for example 3.
             */
            fun fromInt(value: Int) = Pool.values().first { it.value == value }
        }
    }
    enum class Type(val value: String) {
        TEXT("Text"),
        IMAGE("Image"),
        QA(""),
        QAnswer("QAnswer");
        companion object {
            fun fromValue(value: String): Type = Type.values().first { it.value == value }
        }
    }

    open class Text(val text: String) {
        companion object {
            fun makeInstance(type: String, text: String): Text {
                // The class name is the package, then Bean$, the type and Text: type "QA" loads
                // Bean$QAText, and an unknown type falls back to Text.
                val typeText: Class<Text>? = try {
                    // 包名
                    val packageName = Bean::class.java.`package`.name
                    Class.forName("${packageName}.Bean\$${type}Text") as Class<Text>?
                } catch (e: ClassNotFoundException) {
                    Text::class.java
                }

                // text.javaClass is String, so each Text subclass needs a public constructor
                // taking one String. An exception thrown by that constructor, such as a JSON parse
                // error in QAText, surfaces here wrapped by reflection.
                return (typeText?.getConstructor(text.javaClass)?.newInstance(text) as Text)
            }
        }

        open val description: String
            get() = text

        override fun toString(): String {
            return text
        }
    }

    data class QARawData(
        val question: String,
        val answers: List<String>,
        val answer_reply: List<String>,
        var answer: Int = -1
    )

    open class QAText(text: String): Text(text) {
        /**
         * The text is parsed once, when the object is built, so description reads the question
         * without parsing again.
         */
        val data: QARawData = GsonUtils.fromJson(text, QARawData::class.java)

        override val description: String
            get() = data.question
    }

    class QAnswerText(text: String): QAText(text)

    /**
     * Builds a new Text on every read, including a fresh JSON parse for QA types.
     */
    val rawText: Text
        get() = Text.makeInstance(type, text)

    // 语料的描述文字，首次读取时生成
    @Column(ignore = true)
    var description: String? = null
        get() {
            // The field is not a column, so a bean read back from LitePal starts with null and
            // rebuilds its description from text.
            if (field == null) {
                field = rawText.description
            }
            return field
        }
        private set

    /**
     * Copies only the four constructor fields; the cached description and LitePal state are not
     * carried over.
     */
    fun clone(): Bean {
        return Bean(type, pool, index, text)
    }

    fun toSpeechcraft(): Speechcraft {
        return Speechcraft.createInstance(this)
    }

    fun index2ImageUrl(): String {
        val index_str = String.format("",index)
        return "http://static.images.example/pm/${index_str.substring(0, 3)}/${index_str.substring(3, 6)}/${index_str.substring(6, 9)}.jpg"
    }

    fun index2Path(): String {
        val url = index2ImageUrl()
        // The file name is the MD5 of the image URL, so each index maps to one fixed path under
        // the TUIKit image directory.
        return "${TUIKitConstants.IMAGE_DOWNLOAD_DIR}BEAN_img_${MD5Util.getMD5String(url)}"
    }

    override fun toString(): String
    {
        // Gson reads the backing field, not the getter, so the field is filled first to put the
        // description into the JSON.
        description = rawText.description
        return GsonUtils.toJson(this)
    }
}
