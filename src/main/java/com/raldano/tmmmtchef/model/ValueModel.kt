/*
 * Stores three strings, an id, six nullable prices and a nullable disabled flag, and lets the
 * object pass through Android Parcels. writeToParcel and CREATOR.createFromParcel must stay in
 * step. Strings are written as they are, while each nullable Double or Boolean is written as a 1/0
 * presence int, followed by its value only when present. Reading consumes the same sequence in the
 * same order, so adding, removing or reordering a field means changing both methods together.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every price field defaults to 0.0 rather than null, but isDisabled has no default and must
 * always be passed.
 */
data class ValueModel(
    var value: String? = null,
    var name: String? = null,
    var arValue: String? = null,
    var price: Double? = 0.0,
    var originalPrice: Double? = 0.0,
    var offerPrice: Double? = 0.0,
    var _id: String? = null,
    var basePrice: Double? = 0.0,
    var vatPrice: Double? = 0.0,
    var vatPercentage: Double? = 0.0,
    val isDisabled: Boolean?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ValueModel> {
        override fun createFromParcel(parcel: Parcel): ValueModel {
            // Arguments follow constructor order. For example, a marker of 0 for price yields null
            // without reading a double, so the next int read is already originalPrice's marker.
            return ValueModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        /**
         * Returns an array of null slots for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<ValueModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeString(name)
        dest.writeString(arValue)

        if (price != null) {
            dest.writeInt(1)
            dest.writeDouble(price!!)
        } else {
            dest.writeInt(0)
        }

        if (originalPrice != null) {
            dest.writeInt(1)
            dest.writeDouble(originalPrice!!)
        } else {
            dest.writeInt(0)
        }

        if (offerPrice != null) {
            dest.writeInt(1)
            dest.writeDouble(offerPrice!!)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(_id)

        if (basePrice != null) {
            dest.writeInt(1)
            dest.writeDouble(basePrice!!)
        } else {
            dest.writeInt(0)
        }

        if (vatPrice != null) {
            dest.writeInt(1)
            dest.writeDouble(vatPrice!!)
        } else {
            dest.writeInt(0)
        }

        if (vatPercentage != null) {
            dest.writeInt(1)
            dest.writeDouble(vatPercentage!!)
        } else {
            dest.writeInt(0)
        }

        // A null isDisabled writes a single 0. True writes 1 then 1, and false writes 1 then 0,
        // which are read back as a presence marker and a flag.
        if (isDisabled != null) {
            dest.writeInt(1)
            dest.writeInt(if (isDisabled) 1 else 0)
        } else {
            dest.writeInt(0)
        }
    }
}
