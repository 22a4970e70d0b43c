/*
 * Moves an option's two strings and its optional list of values through an Android Parcel. The
 * strings come first, then a flag, a count and each value, and they are read back in the same
 * order.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class LiteOptionModel(
    var option: String? = null,
    var arOption: String? = null,
    var values: List<LiteValueModel>? = null
    ):
    Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            mutableListOf<LiteValueModel>().apply {
                for (x in 1..parcel.readInt()) {
                    add(LiteValueModel.CREATOR.createFromParcel(parcel))
                }
            }
        } else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(option)
        parcel.writeString(arOption)

        if (values != null) {
            parcel.writeInt(1)
            // values is a mutable property, so the compiler cannot smart-cast it after the null
            // check, hence the !!.
            parcel.writeInt(values!!.size)
            for (x in values!!) {
                x.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiteOptionModel> {
        override fun createFromParcel(parcel: Parcel): LiteOptionModel {
            return LiteOptionModel(parcel)
        }

        override fun newArray(size: Int): Array<LiteOptionModel?> {
            return arrayOfNulls(size)
        }
    }
}
