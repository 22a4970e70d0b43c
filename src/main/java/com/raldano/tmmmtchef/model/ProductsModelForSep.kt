/*
 * Holds one product entry, with its store, costs, quantities, items, options, notes and offer, and
 * lets Android pass it between components as a Parcelable. writeToParcel flattens all thirty
 * fields in constructor order, and Creator.createFromParcel reads them back in that same order,
 * passing them positionally to the constructor, so the two methods and the constructor's parameter
 * order must change together. Nested models write themselves inline through their own
 * writeToParcel and are rebuilt through their own CREATOR. The platform finds the static CREATOR
 * field in the companion object when it unparcels the object.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every parameter has a default of null, zero or false, so an instance can be built from partial
 * data. The parameter order here is the order that createFromParcel relies on when it passes
 * values by position.
 */
data class ProductsModelForSep(
    var storeId: StoreModel? = null,
    var totalCost: Double? = null,
    var originalTotalCost: Double? = 0.0,
    var productCosts: ArrayList<Double>? = null,
    var originalProductCosts: ArrayList<Double>? = null,
    var quantities: ArrayList<Int>? = null,
    var items: ArrayList<ItemModel>? = null,
    var options: ArrayList<OptionModel>? = null,
    var productNotes: ArrayList<String>? = null,
    var _id: String? = null,
    var createdAt: String? = null,
    var payType: String? = null,
    var isIsDeliveryPaid: Boolean = false,
    var isCostOffer: Boolean? = false,
    var offer: OfferModel? = null,
    var maxQuantity: Int? = 0,
    var count: Int? = 0,
    var isAvailable: Boolean = false,
    var url: String? = null,
    var prodDescription: String? = null,
    var arProdDescription: String? = null,
    var name: String? = null,
    var arName: String? = null,
    var cost: Double? = 0.0,
    var originalCost: Double? = 0.0,
    var offerCost: Double? = 0.0,
    var storeCode: String? = null,
    var productId: Int? = 0,
    var updatedAt: String? = null,
    val meals: MealModel? = null
): Parcelable {

    /**
     * Returns 0, which tells the platform the contents carry no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying each var into a local val lets Kotlin smart-cast it to non-null, because the
        // property itself could change between the check and the write.
        val storeId = this.storeId
        if (storeId != null) { parcel.writeInt(1); storeId.writeToParcel(parcel, 0) } else { parcel.writeInt(0) }
        val totalCost = this.totalCost
        if (totalCost != null) { parcel.writeInt(1); parcel.writeDouble(totalCost) } else { parcel.writeInt(0) }
        val originalTotalCost = this.originalTotalCost
        if (originalTotalCost != null) { parcel.writeInt(1); parcel.writeDouble(originalTotalCost) } else { parcel.writeInt(0) }
        val productCosts = this.productCosts
        // A list is written as a presence flag, then its size, then each element, so [2.5, 4.0]
        // becomes 1, 2, 2.5, 4.0 and null becomes a single 0. An empty list writes 1, 0 and reads
        // back as an empty list rather than null.
        if (productCosts != null) {
            parcel.writeInt(1)
            parcel.writeInt(productCosts.size)
            for (d in productCosts) parcel.writeDouble(d)
        } else {
            parcel.writeInt(0)
        }
        val originalProductCosts = this.originalProductCosts
        if (originalProductCosts != null) {
            parcel.writeInt(1)
            parcel.writeInt(originalProductCosts.size)
            for (d in originalProductCosts) parcel.writeDouble(d)
        } else {
            parcel.writeInt(0)
        }
        val quantities = this.quantities
        if (quantities != null) {
            parcel.writeInt(1)
            parcel.writeInt(quantities.size)
            for (q in quantities) parcel.writeInt(q)
        } else {
            parcel.writeInt(0)
        }
        val items = this.items
        if (items != null) {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            // Each item is written inline with no type marker, so the reader must know the
            // concrete type and rebuild it with ItemModel.CREATOR.
            for (item in items) item.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val options = this.options
        if (options != null) {
            parcel.writeInt(1)
            parcel.writeInt(options.size)
            for (option in options) option.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val productNotes = this.productNotes
        if (productNotes != null) {
            parcel.writeInt(1)
            parcel.writeInt(productNotes.size)
            for (note in productNotes) parcel.writeString(note)
        } else {
            parcel.writeInt(0)
        }
        // Strings need no separate flag because Parcel.writeString accepts null and readString
        // returns it.
        parcel.writeString(_id)
        parcel.writeString(createdAt)
        parcel.writeString(payType)
        // A non-null Boolean takes one int, 1 for true and 0 for false.
        parcel.writeInt(if (isIsDeliveryPaid) 1 else 0)
        val isCostOffer = this.isCostOffer
        // A nullable Boolean takes two ints: false writes 1, 0; true writes 1, 1; null writes only
        // 0.
        if (isCostOffer != null) { parcel.writeInt(1); parcel.writeInt(if (isCostOffer) 1 else 0) } else { parcel.writeInt(0) }
        val offer = this.offer
        if (offer != null) { parcel.writeInt(1); offer.writeToParcel(parcel, 0) } else { parcel.writeInt(0) }
        val maxQuantity = this.maxQuantity
        if (maxQuantity != null) { parcel.writeInt(1); parcel.writeInt(maxQuantity) } else { parcel.writeInt(0) }
        val count = this.count
        if (count != null) { parcel.writeInt(1); parcel.writeInt(count) } else { parcel.writeInt(0) }
        parcel.writeInt(if (isAvailable) 1 else 0)
        parcel.writeString(url)
        parcel.writeString(prodDescription)
        parcel.writeString(arProdDescription)
        parcel.writeString(name)
        parcel.writeString(arName)
        val cost = this.cost
        if (cost != null) { parcel.writeInt(1); parcel.writeDouble(cost) } else { parcel.writeInt(0) }
        val originalCost = this.originalCost
        if (originalCost != null) { parcel.writeInt(1); parcel.writeDouble(originalCost) } else { parcel.writeInt(0) }
        val offerCost = this.offerCost
        if (offerCost != null) { parcel.writeInt(1); parcel.writeDouble(offerCost) } else { parcel.writeInt(0) }
        parcel.writeString(storeCode)
        val productId = this.productId
        if (productId != null) { parcel.writeInt(1); parcel.writeInt(productId) } else { parcel.writeInt(0) }
        parcel.writeString(updatedAt)
        val meals = this.meals
        if (meals != null) { parcel.writeInt(1); meals.writeToParcel(parcel, 0) } else { parcel.writeInt(0) }
    }

    class Creator : Parcelable.Creator<ProductsModelForSep> {
        override fun createFromParcel(parcel: Parcel): ProductsModelForSep {
            // The arguments are read strictly in the order writeToParcel wrote them. If one read
            // is added, removed or moved, every later value is read from the wrong position.
            return ProductsModelForSep(
                when (parcel.readInt()) { 0 -> null; else -> StoreModel.CREATOR.createFromParcel(parcel) },
                when (parcel.readInt()) { 0 -> null; else -> parcel.readDouble() },
                when (parcel.readInt()) { 0 -> null; else -> parcel.readDouble() },
                when (parcel.readInt()) { 0 -> null; else -> {
                    // c holds the element count written before the list. The loop reads exactly c
                    // values and counts down to zero, so a count of 3 reads three doubles. The
                    // list is created with capacity c, so adding the elements does not force it to
                    // grow.
                    var c = parcel.readInt()
                    ArrayList<Double>(c).also { while (c != 0) { it.add(parcel.readDouble()); c-- } }
                } },
                when (parcel.readInt()) { 0 -> null; else -> {
                    var c = parcel.readInt()
                    ArrayList<Double>(c).also { while (c != 0) { it.add(parcel.readDouble()); c-- } }
                } },
                when (parcel.readInt()) { 0 -> null; else -> {
                    var c = parcel.readInt()
                    ArrayList<Int>(c).also { while (c != 0) { it.add(parcel.readInt()); c-- } }
                } },
                when (parcel.readInt()) { 0 -> null; else -> {
                    var c = parcel.readInt()
                    ArrayList<ItemModel>(c).also { while (c != 0) { it.add(ItemModel.CREATOR.createFromParcel(parcel)); c-- } }
                } },
                when (parcel.readInt()) { 0 -> null; else -> {
                    var c = parcel.readInt()
                    ArrayList<OptionModel>(c).also { while (c != 0) { it.add(OptionModel.CREATOR.createFromParcel(parcel)); c-- } }
                } },
                when (parcel.readInt()) { 0 -> null; else -> {
                    var c = parcel.readInt()
                    ArrayList<String>(c).also { while (c != 0) { it.add(parcel.readString()!!); c-- } }
                } },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                when (parcel.readInt()) { 0 -> null; else -> parcel.readInt() != 0 },
                when (parcel.readInt()) { 0 -> null; else -> OfferModel.CREATOR.createFromParcel(parcel) },
                when (parcel.readInt()) { 0 -> null; else -> parcel.readInt() },
                when (parcel.readInt()) { 0 -> null; else -> parcel.readInt() },
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                when (parcel.readInt()) { 0 -> null; else -> parcel.readDouble() },
                when (parcel.readInt()) { 0 -> null; else -> parcel.readDouble() },
                when (parcel.readInt()) { 0 -> null; else -> parcel.readDouble() },
                parcel.readString(),
                when (parcel.readInt()) { 0 -> null; else -> parcel.readInt() },
                parcel.readString(),
                when (parcel.readInt()) { 0 -> null; else -> MealModel.CREATOR.createFromParcel(parcel) }
            )
        }

        /**
         * The platform calls this to get a typed array of the requested size that it fills itself,
         * so every slot starts as null.
         */
        override fun newArray(size: Int): Array<ProductsModelForSep?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductsModelForSep> = Creator()
    }

}
