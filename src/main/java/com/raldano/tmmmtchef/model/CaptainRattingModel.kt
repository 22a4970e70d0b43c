/*
 * Holds user and store ratings with comments and passes them through an Android Parcel. Fields are
 * written and read back in one fixed order.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class CaptainRattingModel (
    var userRating:Int?=null,
    var userComment:String?=null,
    var storeRating:Int?=null,
    var storeComment:String?=null
): Parcelable{
    // Each nullable rating is stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()) {

    }



    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 flag alone marks null, while 1 followed by the value keeps a real rating of 0
        // distinct from an absent one.
        if (userRating == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(userRating!!)
        }

        // Must follow the user rating and precede the store rating, since the parcel constructor
        // reads in exactly this order.
        parcel.writeString(userComment)

        if (storeRating == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(storeRating!!)
        }

        parcel.writeString(storeComment)
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<CaptainRattingModel> {
        override fun createFromParcel(parcel: Parcel): CaptainRattingModel {
            return CaptainRattingModel(parcel)
        }

        override fun newArray(size: Int): Array<CaptainRattingModel?> {
            return arrayOfNulls(size)
        }
    }
}
