/*
 * Describes a product item, with its name and description texts, cost, count and an optional
 * OfferModel, and carries it through a Parcel. Each nullable number and the offer are written
 * behind a 1 or 0 flag. createFromParcel must read the fields in exactly the order writeToParcel
 * writes them, or every later value is read from the wrong place.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class ItemModel (
    var _id: String? = null,
    var productId: Long? = 0,
    var updatedAt: String? = null,
    var createdAt: String? = null,
    var storeCode: String? = null,
    var name: String? = null,
    var arName: String? = null,
    var prodDescription: String? = null,
    var arProdDescription: String? = null,
    var cost: Double? = 0.0,
    var url: String? = null,
    var subType: String? = null,
    var count: Int? =0,
    var offer: OfferModel? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(_id)
            // The fields are var, so productId needs !! even after the null check. For productId
            // 42, this writes 1 and then 42. For null, it writes only 0, and the reader skips
            // readLong.
            if (productId != null) {
                writeInt(1)
                writeLong(productId!!)
            } else {
                writeInt(0)
            }
            writeString(updatedAt)
            writeString(createdAt)
            writeString(storeCode)
            writeString(name)
            writeString(arName)
            writeString(prodDescription)
            writeString(arProdDescription)
            // cost uses the same flag scheme, since writeDouble has no way to carry a null.
            if (cost != null) {
                writeInt(1)
                writeDouble(cost!!)
            } else {
                writeInt(0)
            }
            writeString(url)
            writeString(subType)
            // For count 3, this writes 1 and then 3; the reader takes the first int as the flag
            // and the second as the value.
            if (count != null) {
                writeInt(1)
                writeInt(count!!)
            } else {
                writeInt(0)
            }
            // A null offer writes just 0, so the reader returns null without calling
            // OfferModel.CREATOR.
            if (offer != null) {
                writeInt(1)
                offer!!.writeToParcel(dest, 0)
            } else {
                writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<ItemModel> {
            override fun createFromParcel(parcel: Parcel): ItemModel {
                return ItemModel(
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) OfferModel.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<ItemModel?> {
                return arrayOfNulls(size)
            }
        }

}
