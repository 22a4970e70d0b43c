/*
 * Carries two nullable name strings through an Android Parcel, which writes and reads them in the
 * same fixed order.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class LiteItemModel(
    var name: String? = null,
    var arName: String? = null,
) :
    Parcelable {
    /**
     * Reads name then arName; this order must match writeToParcel or the two fields come back
     * swapped.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(arName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when it rebuilds the object from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LiteItemModel> {
        override fun createFromParcel(parcel: Parcel): LiteItemModel {
            return LiteItemModel(parcel)
        }

        override fun newArray(size: Int): Array<LiteItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
