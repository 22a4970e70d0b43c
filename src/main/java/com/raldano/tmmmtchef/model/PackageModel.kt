/*
 * Holds a package entry that Gson fills from JSON, with the "_id" key mapped to id, and lets the
 * entry travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must stay in lockstep. Fields go in declaration order, and each nullable number or
 * flag is preceded by an int marker, 1 for present and 0 for null, so null survives the round
 * trip.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PackageModel(
    @SerializedName("_id") val id: String? = null,
    val price: Double? = null,
    var originalPrice: Double? = 0.0,


    val arName: String? = null,
    val name:String? =null,
    val isMandatory:Boolean? =false,
    val isMulti:Boolean? =false,
    val sizes:List<String>?=null,
    val types:List<String>?=null,

    ) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them. A Boolean written as 1,0 reads back
     * false, while a lone 0 reads back null and no second int is consumed.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.createStringArrayList(),
        parcel.createStringArrayList()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeDouble(price)
        } else {
            parcel.writeInt(0)
        }
        if (originalPrice != null) {
            parcel.writeInt(1)
            // originalPrice is a var, so Kotlin will not smart-cast it after the null check, hence
            // the !!.
            parcel.writeDouble(originalPrice!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(arName)
        parcel.writeString(name)

        if (isMandatory != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isMandatory) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (isMulti != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isMulti) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // A null list is written with a negative length, which createStringArrayList turns back
        // into null.
        parcel.writeStringList(sizes)
        parcel.writeStringList(types)

    }

    companion object CREATOR : Parcelable.Creator<PackageModel> {
        override fun createFromParcel(parcel: Parcel): PackageModel {
            return PackageModel(parcel)
        }

        override fun newArray(size: Int): Array<PackageModel?> {
            return arrayOfNulls(size)
        }
    }


}
