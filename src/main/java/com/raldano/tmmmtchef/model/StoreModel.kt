/*
 * Describes a store and lets it travel inside an Android Parcel by writing its fields in a fixed
 * order that createFromParcel reads back in the same order. The nullable Int and list fields are
 * each preceded by a 1/0 presence flag, while strings rely on Parcel's own null handling. Any
 * field that is added or reordered must be changed in writeToParcel and createFromParcel together.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class StoreModel(
    var _id: String?=null,
    var storeId: Int?=0,
    var name:String?=null,
    var arName:String?=null,
    var displayName:String?=null,
    var displayArName:String?=null,
    var coverName:String?=null,
    var address:String?=null,
    var addressNote:String?=null,
    var type:String?=null,
    var subType:String?=null,
    var arSubCategories: ArrayList<String>?=null,
    var subCategories: ArrayList<String>?=null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        // storeId gets a presence flag so that null survives the round trip: 5 writes 1 then 5,
        // while null writes only 0.
        if (storeId!= null) {
            parcel.writeInt(1)
            parcel.writeInt(storeId!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(name)
        parcel.writeString(arName)
        parcel.writeString(displayName)
        parcel.writeString(displayArName)
        parcel.writeString(coverName)
        parcel.writeString(address)
        parcel.writeString(addressNote)
        parcel.writeString(type)
        parcel.writeString(subType)
        // Each list is written as a flag, then its size, then each item; a null list writes just
        // 0, and an empty list writes 1 then 0.
        arSubCategories?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach { item ->
                parcel.writeString(item)
            }
        } ?: parcel.writeInt(0)
        subCategories?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach { item ->
                parcel.writeString(item)
            }
        } ?: parcel.writeInt(0)

    }

    companion object CREATOR : Parcelable.Creator<StoreModel> {
        /**
         * Arguments are read in exactly the order writeToParcel wrote them; a mismatch would shift
         * every later read.
         */
        override fun createFromParcel(parcel: Parcel): StoreModel = StoreModel(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                val size= parcel.readInt()
                val list  = arrayListOf<String>()
                for (i in 0 until size) {
                    // A null item read back becomes an empty string, so nulls inside a list are
                    // not preserved.
                    list.add(parcel.readString()?:"")
                }
                list
            } else null,
            if (parcel.readInt() != 0) {
                val size= parcel.readInt()
                val list  = arrayListOf<String>()
                for (i in 0 until size) {
                    list.add(parcel.readString()?:"")
                }
                list
            } else null
            )

        override fun newArray(size: Int): Array<StoreModel?> = arrayOfNulls(size)
    }
}
