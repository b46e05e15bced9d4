/*
 * Holds a user profile with nested gender, settings and gallery objects, and flattens it into a
 * Parcel and back. writeToParcel and CREATOR walk the same eight fields in the same order, so any
 * change to one must be mirrored in the other.
 */
package com.syratro.android.entity

import android.os.Parcel
import android.os.Parcelable

import com.syratro.android.entity.home.AnchorInfo

data class CallUserInfo(
    val id: Int,
    val nick_name: String,
    val avatar: String,
    val age: Int,
    val is_verified: Boolean,
    val gender: GenderInfo,
    val settings: SettingsInfo,
    val gallery: AnchorInfo.GalleryBean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(nick_name)
        parcel.writeString(avatar)
        parcel.writeInt(age)
        // The flag is stored as 1 or 0, and any nonzero int is read back as true.
        parcel.writeInt( if (is_verified) 1 else 0)
        // Gender and settings are written inline, with no class name; gender is read back by its
        // CREATOR, settings field by field. Gallery uses writeParcelable, which also records the class name.
        gender.writeToParcel(parcel, 0)
        settings.writeToParcel(parcel,0)
        // The caller's flags are passed on, so the gallery is written with the same write context.
        parcel.writeParcelable(gallery,flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallUserInfo> = object : Parcelable.Creator<CallUserInfo> {
            override fun createFromParcel(parcel: Parcel): CallUserInfo {
                // Settings are rebuilt from two strings with !!, so a null string in the Parcel
                // throws NullPointerException. The gallery is loaded with this class's class
                // loader.
                return CallUserInfo(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    GenderInfo.CREATOR.createFromParcel(parcel),
                    SettingsInfo(parcel.readString()!!, parcel.readString()!!),
                    parcel.readParcelable<AnchorInfo.GalleryBean>(
                        CallUserInfo::class.java.getClassLoader()
                    )
                );
            }

            override fun newArray(size: Int): Array<CallUserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
