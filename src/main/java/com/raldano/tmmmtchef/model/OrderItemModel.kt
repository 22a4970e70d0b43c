/*
 * Holds one ordered item (names, descriptions, prices, quantity, chosen options and an optional
 * meal or offer) and makes it Parcelable. writeToParcel and CREATOR.createFromParcel must handle
 * the fields in exactly the same order. Each nullable non-string value is preceded by an int flag:
 * 1 means present and 0 means null. The options list is preceded by its size. Nested models are
 * written with their own writeToParcel and read back with their own CREATOR.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class OrderItemModel(
    var orderId: String? = null,
    var id: String? = null,
    var enName: String? = null,
    var enDescription: String? = null,
    var isCostOffer: Boolean? = false,
    var arName: String? = null,
    var arDescription: String? = null,
    var cost: Double? = 0.0,
    var quantity: Int? = 0,
    var productNotes: String? = null,
    var options: ArrayList<OptionModel> = ArrayList(),
    var meal: MealModel? = null,
    var offer: OfferModel? = null,
    var originalCost: Double? = 0.0,
    var offerCost: Double? = 0.0,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderItemModel> {
            override fun createFromParcel(parcel: Parcel): OrderItemModel {
                val orderId = parcel.readString()
                val id = parcel.readString()
                val enName = parcel.readString()
                val enDescription = parcel.readString()
                // The presence flag is read first, and the second int is read as the boolean only
                // when the flag is non-zero; for example, ints 1,0 give false and a lone 0 gives
                // null.
                val isCostOffer: Boolean? =
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                val arName = parcel.readString()
                val arDescription = parcel.readString()
                val cost: Double? = if (parcel.readInt() != 0) parcel.readDouble() else null
                val quantity: Int? = if (parcel.readInt() != 0) parcel.readInt() else null
                val productNotes = parcel.readString()
                val optionsSize = parcel.readInt()
                // The size written before the options decides how many OptionModel records are
                // read, so a wrong count would misalign every field read after it.
                val options = ArrayList<OptionModel>(optionsSize)
                for (index in 0 until optionsSize) {
                    options.add(OptionModel.CREATOR.createFromParcel(parcel))
                }
                val meal: MealModel? = if (parcel.readInt() != 0) MealModel.CREATOR.createFromParcel(parcel) else null
                val offer: OfferModel? = if (parcel.readInt() != 0) OfferModel.CREATOR.createFromParcel(parcel) else null
                val originalCost: Double? = if (parcel.readInt() != 0) parcel.readDouble() else null
                val offerCost: Double? = if (parcel.readInt() != 0) parcel.readDouble() else null
                return OrderItemModel(orderId, id, enName, enDescription, isCostOffer, arName, arDescription, cost, quantity, productNotes, options, meal, offer, originalCost, offerCost)
            }

            override fun newArray(size: Int): Array<OrderItemModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(id)
        parcel.writeString(enName)
        parcel.writeString(enDescription)
        // Writes 1 and then the value when it is set, or only 0 when it is null, matching the flag
        // check in createFromParcel.
        isCostOffer?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(arName)
        parcel.writeString(arDescription)
        cost?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        // For example, quantity 3 writes the ints 1,3, while a null quantity writes 0 and is read
        // back as null rather than the constructor default 0.
        quantity?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(productNotes)
        parcel.writeInt(options.size)
        // Options are written back to back after their size, with no per-entry flag.
        options.forEach { it.writeToParcel(parcel, 0) }

        meal?.let { parcel.writeInt(1); it.writeToParcel(parcel, 0) }
                ?: parcel.writeInt(0)

        offer?.let { parcel.writeInt(1); it.writeToParcel(parcel, 0) }
                ?: parcel.writeInt(0)
        originalCost?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        offerCost?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
    }
}
