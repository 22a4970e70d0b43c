/*
 * Flattens one order line into an Android Parcel. The names, cost, quantity, notes, options, meal
 * and originalCost are written in that order, and the Parcel constructor reads them back in the
 * same sequence. Nullable numbers and the meal each get a 1/0 presence flag first, while the
 * non-null options list gets only a count. Nested options and the meal are written inline by their
 * own writeToParcel and read back through their Parcel constructors.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class LiteOrderItemModel(
    var enName: String? = null,
    var arName: String? = null,
    var cost: Double? = 0.0,
    var quantity: Int? = 0,
    var productNotes: String? = null,
    var options: ArrayList<LiteOptionModel> = ArrayList(),
    var meal: LiteMealModel? = null,
    var originalCost: Double? = 0.0
) :
    Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        mutableListOf<LiteOptionModel>().apply {
            for (x in 1..parcel.readInt())
                add(LiteOptionModel(parcel))
        } as ArrayList<LiteOptionModel>,
        if (parcel.readInt() != 0) LiteMealModel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enName)
        parcel.writeString(arName)
        if (cost != null) {
            parcel.writeInt(1)
            parcel.writeDouble(cost!!)
        } else {
            parcel.writeInt(0)
        }
        if (quantity != null) {
            // A quantity of 3 writes 1 then 3.
            parcel.writeInt(1)
            parcel.writeInt(quantity!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(productNotes)
        // There is no null flag here because options is non-null; an empty list writes just 0.
        parcel.writeInt(options.size)
        for (x in options) {
            x.writeToParcel(parcel, 0)
        }

        if (meal != null) {
            parcel.writeInt(1)
            meal!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (originalCost != null) {
            parcel.writeInt(1)
            parcel.writeDouble(originalCost!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiteOrderItemModel> {
        override fun createFromParcel(parcel: Parcel): LiteOrderItemModel {
            return LiteOrderItemModel(parcel)
        }

        override fun newArray(size: Int): Array<LiteOrderItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
