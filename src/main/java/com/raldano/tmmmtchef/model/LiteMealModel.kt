/*
 * Sends two nullable lists, packages and types, through an Android Parcel. Each list is written as
 * a presence flag, a count, then each element's own parcel data. The constructor reads them back
 * in exactly that order, so the two methods must change together.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class LiteMealModel(
    val packages: List<PackageModel>? = null,
    val types: List<TypeModel>? = null

):
    Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            mutableListOf<PackageModel>().apply {
                for (x in 1..parcel.readInt())
                    add(PackageModel.CREATOR.createFromParcel(parcel))
            }
        } else null,

        if (parcel.readInt() != 0) {
            mutableListOf<TypeModel>().apply {
                for (x in 1..parcel.readInt())
                    // TypeModel's creator is fetched by reflection from its static CREATOR field
                    // and cast, then it reads one element.
                    add(TypeModel::class.java.getField("CREATOR").get(null).let { it as Parcelable.Creator<*> }.createFromParcel(parcel) as TypeModel)
            }
        } else null
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Two packages write 1, 2, then both packages' fields; a null list writes only 0.
        if (packages != null) {
            parcel.writeInt(1)
            parcel.writeInt(packages.size)
            for (x in packages) {

                x.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (types != null) {
            parcel.writeInt(1)
            parcel.writeInt(types.size)
            for (x in types) {
                x.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiteMealModel> {
        override fun createFromParcel(parcel: Parcel): LiteMealModel {
            return LiteMealModel(parcel)
        }

        override fun newArray(size: Int): Array<LiteMealModel?> {
            return arrayOfNulls(size)
        }
    }
}
