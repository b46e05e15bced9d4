/*
 * Holds a call's token, channel id, expiry, refresh and timeout numbers and a free-call flag, and
 * flattens them into a Parcel and back. writeToParcel and CREATOR must handle the six fields in
 * the same order and types, because a Parcel carries no field names.
 */
package com.syratro.android.common.tttcallback

import android.os.Parcel
import android.os.Parcelable

data class CallAcceptInfo(val token: String,
                          val channel_id: String,
                          val expire_in: Long,
                          val next_refresh_token: Int,
                          val timeout_seconds: Int,
                          val free_call_used:Boolean = false
                          ):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(channel_id)
        parcel.writeLong(expire_in)
        parcel.writeInt(next_refresh_token)
        parcel.writeInt(timeout_seconds)
        // The flag is stored as the int 1 or 0, and createFromParcel turns any nonzero int back
        // into true.
        parcel.writeInt(if(free_call_used)1 else 0)
    }
    companion object{
        @JvmField
        val CREATOR = object :Parcelable.Creator<CallAcceptInfo>{
            override fun createFromParcel(source: Parcel): CallAcceptInfo {
                return CallAcceptInfo(source.readString(),source.readString(),source.readLong(),source.readInt(),source.readInt(),source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<CallAcceptInfo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
