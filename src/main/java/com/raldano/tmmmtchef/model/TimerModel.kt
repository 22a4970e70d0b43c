/*
 * Wraps a nullable timer value so that it can be passed in an Android Parcel, writing a presence
 * flag before the Int.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class TimerModel(
    var ctimer: Int? = 0
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null writes only 0; a value such as 30 writes 1 then 30, which createFromParcel reads
        // back in that order.
        if (ctimer!= null) {
            parcel.writeInt(1)
            parcel.writeInt(ctimer!!)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TimerModel> {
        override fun createFromParcel(parcel: Parcel): TimerModel = TimerModel(
            if (parcel.readInt() != 0) parcel.readInt() else null
        )

        override fun newArray(size: Int): Array<TimerModel?> = arrayOfNulls(size)
    }
}
