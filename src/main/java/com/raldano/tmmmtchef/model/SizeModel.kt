/*
 * Describes a size option with an id, prices, names and a type list, and makes it Parcelable. The
 * writer emits the fields in a fixed order, putting an int presence flag before each nullable
 * price, and CREATOR reads them back in exactly that order.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the id to the JSON key _id. Price defaults to 0.0, while originalPrice defaults to
 * null.
 */
data class SizeModel(@SerializedName("_id") val id: String? = null,
                     val price: Double? = 0.0,
                     var originalPrice: Double? = null,
                     val arName: String? = null,
                     val name: String? = null,
    val types:List<String>?=null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // A double cannot hold null, so a 1 or 0 flag precedes each price. A null price therefore
        // reads back as null, not as the 0.0 default.
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeDouble(price)
        }else{
            parcel.writeInt(0)
        }
        if (originalPrice != null) {
            parcel.writeInt(1)
            parcel.writeDouble(originalPrice!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(arName)
        parcel.writeString(name)
        // A null list is written so that createStringArrayList returns null on read, which keeps
        // null distinct from an empty list.
        parcel.writeStringList(types)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SizeModel?> {

            override fun createFromParcel(parcel: Parcel): SizeModel? {
                return SizeModel(
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList()
                )
            }

            override fun newArray(size: Int): Array<SizeModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
