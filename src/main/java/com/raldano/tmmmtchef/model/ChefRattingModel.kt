/*
 * Holds a captain rating and comment and flattens them into an Android Parcel. The rating goes
 * behind a presence flag, and the parcel constructor reads both back in the same order.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class ChefRattingModel (
    var captainRating:Int?=null,
    var captainComment:String?=null

): Parcelable
{
    // The nullable rating is stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()) {

    }



    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (captainRating == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(captainRating!!)
        }
        // Written after the rating, matching the read order; swapping them would make the flag be
        // read as text.
        parcel.writeString(captainComment)
    }

    companion object CREATOR : Parcelable.Creator<ChefRattingModel> {
        override fun createFromParcel(parcel: Parcel): ChefRattingModel {
            return ChefRattingModel(parcel)
        }

        override fun newArray(size: Int): Array<ChefRattingModel?> {
            return arrayOfNulls(size)
        }
    }
}
