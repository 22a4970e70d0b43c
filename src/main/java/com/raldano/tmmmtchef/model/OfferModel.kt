/*
 * Offer details that can be passed as a Parcel, with fields written and read in declaration order.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class OfferModel(
    var originalCost : Double? = 0.0,
    var deliveryFreeType : String? = null,
    var level : String? = null,
    var value : String? = null,
    var endAt : String? = null,
    var startAt : String? = null
): Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferModel> = object : Parcelable.Creator<OfferModel> {
            override fun createFromParcel(parcel: Parcel): OfferModel {
                return OfferModel(
                        if(parcel.readInt()  != 0) parcel.readDouble() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<OfferModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag goes before the double because writeDouble cannot store null.
        if(originalCost!=null){
            parcel.writeInt(1)
            parcel.writeDouble(originalCost!!)
        }else{
            parcel.writeInt(0)
        }
        // writeString accepts null and readString returns it, so these string fields need no flag.
        // Their order must still match createFromParcel.
        parcel.writeString(deliveryFreeType)
        parcel.writeString(level)
        parcel.writeString(value)
        parcel.writeString(endAt)
        parcel.writeString(startAt)
    }
}
