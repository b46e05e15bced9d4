/*
 * Pairs a flag and a text with an Extra and makes the whole thing Parcelable, writing the Extra's
 * fields inline after its own.
 */
package com.syratro.android.entity

import android.os.Parcel
import android.os.Parcelable

data class Award(var type: Boolean,
                 var text: String,
                 var extra: Extra
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (type) 1 else 0)
        parcel.writeString(text)
        // No class name is written here, so createFromParcel must read the Extra back at exactly
        // this position through Extra.CREATOR.
        extra.writeToParcel(parcel,0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Award> = object : Parcelable.Creator<Award> {
            override fun createFromParcel(parcel: Parcel): Award {
                return Award(parcel.readInt() != 0,parcel.readString(),Extra.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Award?> {
                return arrayOfNulls(size)
            }
        }
    }
}
