/*
 * Parcels a pair of nullable strings, value and arValue, written and read back in that order.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class LiteValueModel(
    var value: String? = null,
    var arValue: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<LiteValueModel> {
        /**
         * Reads value before arValue; changing the order on either side would swap the two fields.
         */
        override fun createFromParcel(parcel: Parcel): LiteValueModel {
            return LiteValueModel(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LiteValueModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString accepts null, so both fields can come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeString(arValue)
    }
}
