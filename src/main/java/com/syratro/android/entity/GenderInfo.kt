/*
 * Holds the gender code and text, and can travel both as a Parcelable and through Java
 * serialization.
 */
package com.syratro.android.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A user's gender as the server sends it: the code and its display text.
 */
data class GenderInfo(
    var value: Int,
    var text: String?
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must write in the order createFromParcel reads, value then text; swapping them would mix up
     * the fields. A null text is carried through by writeString and readString.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
        parcel.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GenderInfo> = object : Parcelable.Creator<GenderInfo> {
            override fun createFromParcel(parcel: Parcel): GenderInfo {
                return GenderInfo(parcel.readInt(), parcel.readString())
            }

            override fun newArray(size: Int): Array<GenderInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
