/*
 * Carries one selectable product option between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor use the same field order, and each Boolean is stored as an int, 1 for
 * true and 0 for false.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class ProductOptionModel(
    val id: String?,
    val productId: String?,
    val text: String,
    val isDisabled: Boolean,
    val isTitle: Boolean,
    val optionId: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(productId)
        parcel.writeString(text)
        parcel.writeInt(if (isDisabled) 1 else 0)
        parcel.writeInt(if (isTitle) 1 else 0)
        parcel.writeString(optionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductOptionModel> {
        override fun createFromParcel(parcel: Parcel): ProductOptionModel {
            return ProductOptionModel(parcel)
        }

        override fun newArray(size: Int): Array<ProductOptionModel?> {
            return arrayOfNulls(size)
        }
    }
}
