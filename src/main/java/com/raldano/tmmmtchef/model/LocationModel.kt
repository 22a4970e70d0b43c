/*
 * Parcels a type string and an optional list of doubles; reader and writer must both keep type
 * first, then the flagged coordinates.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class LocationModel(
    val type: String? = null,
    val coordinates: List<Double>? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<LocationModel> {
        override fun createFromParcel(parcel: Parcel): LocationModel {
            return LocationModel(
                parcel.readString(),
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        // Rebuilds coordinates as an ArrayList; [1.0, 2.0] arrives as 1, 2, 1.0,
                        // 2.0 after the type string.
                        ArrayList<Double>(size).apply { repeat(size) { add(parcel.readDouble()) } }
                    } else null
                }
            )
        }

        override fun newArray(size: Int): Array<LocationModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // Null coordinates write only 0, which the reader turns back into null rather than an
        // empty list.
        coordinates.let {  if (it != null) { parcel.writeInt(1); parcel.writeInt(it.size); for (i in it) parcel.writeDouble(i) } else parcel.writeInt(0)}
    }
}
