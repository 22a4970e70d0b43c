/*
 * Holds one product or order record (store, totals, per-entry lists, offer, flags and text fields)
 * and carries it across Android Parcel boundaries. The secondary constructor reads values in
 * exactly the order writeToParcel writes them, and CREATOR exposes that constructor to the
 * framework and to other models. Nullable numbers, booleans and objects are written as an int
 * presence flag (1 or 0) followed by the value, and lists also write their size after the flag.
 * Strings go straight through writeString with no flag. Moving, adding or re-encoding a field on
 * one side only shifts every later read onto the wrong bytes.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Numeric and boolean properties default to 0, 0.0 or false rather than null, so a default
 * instance writes presence flag 1 for them. Objects, lists and strings default to null and write
 * flag 0. Because this is a data class, copy() shares the same list instances with the original.
 */
data class ProductsModel(

    var storeId: StoreModel? = null,
    var totalCost: Double? = 0.0,
    var originalTotalCost: Double? = 0.0,
    var productCosts: ArrayList<Double>? = null,
    var originalProductCosts: ArrayList<Double>? = null,
    var quantities: ArrayList<Int>? = null,
    var items: ArrayList<ItemModel>? = null,
    var options: ArrayList<ArrayList<OptionModel>>? = null,
    val meals:ArrayList<MealModel?>? = null,
    var productNotes: ArrayList<String>? = null,

    var _id: String? = null,
    var createdAt: String? = null,
    var payType: String? = null,
    var isIsDeliveryPaid: Boolean? = false,
    var isCostOffer: Boolean? = false,
    var offer: OfferModel? = null,
    var maxQuantity: Int? = 0,
    var count: Int? = 0,
    var isAvailable: Boolean? = false,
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


    ) : Parcelable {
    // Each nullable value is preceded by a presence flag; lists also carry their size after the flag.
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it != 0) StoreModel.CREATOR.createFromParcel(parcel) else null },
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readInt().let {
            // A nonzero flag means a size int follows. For example, productCosts [2.5, 4.0] is
            // written as 1, 2, 2.5, 4.0 and is read back into an ArrayList with capacity 2.
            if (it != 0) {
                val size = parcel.readInt()
                ArrayList<Double>(size).apply {
                    // A size of 0 yields an empty list, which stays distinct from a null list
                    // (flag 0).
                    repeat(size) {
                        add(parcel.readDouble())
                    }
                }
            } else {
                // Only the flag int was consumed, so the next read starts at the following field.
                null
            }
        },
        parcel.readInt().let {
            if (it != 0) {
                val size = parcel.readInt()
                ArrayList<Double>(size).apply {
                    repeat(size) {
                        add(parcel.readDouble())
                    }
                }
            } else {
                null
            }
        },
        parcel.readInt().let {
            if (it != 0) {
                val size = parcel.readInt()
                ArrayList<Int>(size).apply {
                    repeat(size) {
                        // Quantities are plain ints with no per-element flag, matching the
                        // writer's loop.
                        add(parcel.readInt())
                    }
                }
            } else {
                null
            }
        },
        parcel.readInt().let {
            if (it != 0) {
                val size = parcel.readInt()
                ArrayList<ItemModel>(size).apply {
                    repeat(size) {
                        // Each ItemModel reads its own fields from the shared parcel, so
                        // ItemModel's reader and writer must stay in step or later fields here
                        // shift.
                        add(ItemModel.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
        },
        parcel.readInt().let {
            if (it != 0) {
                val size = parcel.readInt()
                ArrayList<ArrayList<OptionModel>>(size).apply {
                    repeat(size) {
                        // Inner lists carry their own length but no presence flag, so they can
                        // never come back null. For example, [[a, b], []] is read from 1, 2, 2, a,
                        // b, 0.
                        val length = parcel.readInt()
                        add(ArrayList<OptionModel>(length).apply {
                            repeat(length) {add(OptionModel.CREATOR.createFromParcel(parcel))}
                        })
                    }
                }
            } else {
                null
            }
        },
        parcel.readInt().let {
            if (it != 0) {
                val size = parcel.readInt()
                ArrayList<MealModel?>(size).apply {
                    repeat(size) {
                        // Meal elements may be null, so each element has its own flag. For
                        // example, [m, null] is read from 1, 2, 1, m, 0.
                        add(if (parcel.readInt()!=0) MealModel.CREATOR.createFromParcel(parcel) else null)
                    }
                }
            } else {
                null
            }
        },
        parcel.readInt().let {
            if (it != 0) {
                val size = parcel.readInt()
                ArrayList<String>(size).apply {
                    repeat(size) {
                        // The writer only stores elements of a non-null String list, so every
                        // string read here is expected to be present.
                        add(parcel.readString()!!)
                    }
                }
            } else {
                null
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readInt()!=0 else null },
        parcel.readInt().let { if (it != 0) parcel.readInt()!=0 else null },
        parcel.readInt().let { if (it != 0) OfferModel.CREATOR.createFromParcel(parcel) else null },
        parcel.readInt().let { if (it != 0) parcel.readInt() else null },
        parcel.readInt().let { if (it != 0) parcel.readInt() else null },
        parcel.readInt().let { if (it != 0) parcel.readInt()!=0 else null },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readInt() else null },
        parcel.readString()
    ) {
    }

    /**
     * Each block follows the constructor's read order. Nested models are written with flags 0
     * rather than the incoming flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // Copying each var into a local val lets Kotlin smart-cast it to non-null for the write.
        val store = this.storeId
        if (store != null) {
            parcel.writeInt(1)
            store.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        val totalCost = this.totalCost
        if (totalCost != null) {
            parcel.writeInt(1)
            parcel.writeDouble(totalCost)
        } else {
            parcel.writeInt(0)
        }

        val originalTotalCost = this.originalTotalCost
        if (originalTotalCost != null) {
            parcel.writeInt(1)
            parcel.writeDouble(originalTotalCost)
        } else {
            parcel.writeInt(0)
        }

        val productCosts = this.productCosts
        if (productCosts != null) {
            parcel.writeInt(1)
            // The size goes after the presence flag and before the elements, matching the reader's
            // order.
            parcel.writeInt(productCosts.size)
            productCosts.forEach {  cost -> parcel.writeDouble(cost) }
        } else {
            parcel.writeInt(0)
        }

        val originalProductCosts = this.originalProductCosts
        if (originalProductCosts != null) {
            parcel.writeInt(1)
            parcel.writeInt(originalProductCosts.size)
            originalProductCosts.forEach {  cost -> parcel.writeDouble(cost) }
        } else {
            parcel.writeInt(0)
        }

        val quantities = this.quantities
        if (quantities != null) {
            parcel.writeInt(1)
            parcel.writeInt(quantities.size)
            quantities.forEach { quantity ->
                parcel.writeInt(quantity)
            }
        } else {
            parcel.writeInt(0)
        }

        val items = this.items
        if (items != null) {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { item -> item.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }

        val options = this.options
        if (options != null) {
            parcel.writeInt(1)
            parcel.writeInt(options.size)
            options.forEach { optList ->
                parcel.writeInt(optList.size)
                // Each inner list writes its length and then its options, with no null flag of its
                // own.
                optList.forEach {   opt -> opt.writeToParcel(parcel, 0) }
            }
        } else {
            parcel.writeInt(0)
        }

        val meals = this.meals
        if (meals != null) {
            parcel.writeInt(1)
            parcel.writeInt(meals.size)
            meals.forEach { meal ->
                if (meal != null) {
                    parcel.writeInt(1)
                    // A flag of 1 precedes every non-null meal, so the reader knows whether to
                    // call MealModel.CREATOR for that slot.
                    meal.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }

        val productNotes = this.productNotes
        if (productNotes != null) {
            parcel.writeInt(1)
            parcel.writeInt(productNotes.size)
            productNotes.forEach {  note -> parcel.writeString(note)  }
        } else {
            parcel.writeInt(0)
        }

        // Parcel.writeString encodes null itself, and readString returns null for it, so strings
        // need no presence flag here.
        parcel.writeString(this._id)
        parcel.writeString(this.createdAt)
        parcel.writeString(this.payType)
        val isIsDeliveryPaid = this.isIsDeliveryPaid
        if (isIsDeliveryPaid != null) {
            parcel.writeInt(1)
            // A boolean becomes two ints: the presence flag, then 1 or 0. The reader treats any
            // nonzero second int as true.
            parcel.writeInt(if (isIsDeliveryPaid) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val isCostOffer = this.isCostOffer
        if (isCostOffer != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isCostOffer) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val offer = this.offer
        if (offer != null) {
            parcel.writeInt(1)
            // The offer writes its own fields inline, so its reader must consume exactly what it
            // writes.
            offer.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val maxQuantity = this.maxQuantity
        if (maxQuantity != null) {
            parcel.writeInt(1)
            // maxQuantity, count and productId all use the flag-then-int encoding. Changing any of
            // them to a plain writeInt would break the read order.
            parcel.writeInt(maxQuantity)
        } else {
            parcel.writeInt(0)
        }
        val count = this.count
        if (count != null) {
            parcel.writeInt(1)
            parcel.writeInt(count)
        } else {
            parcel.writeInt(0)
        }
        val isAvailable = this.isAvailable
        if (isAvailable != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isAvailable) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // These five strings are read back in the same order: url, prodDescription,
        // arProdDescription, name, arName.
        parcel.writeString(this.url)
        parcel.writeString(this.prodDescription)
        parcel.writeString(this.arProdDescription)
        parcel.writeString(this.name)
        parcel.writeString(this.arName)
        val cost = this.cost
        if (cost != null) {
            parcel.writeInt(1)
            // cost, originalCost and offerCost use the flag-then-double encoding, like totalCost.
            parcel.writeDouble(cost)
        } else {
            parcel.writeInt(0)
        }
        val originalCost = this.originalCost
        if (originalCost != null) {
            parcel.writeInt(1)
            parcel.writeDouble(originalCost)
        } else {
            parcel.writeInt(0)
        }
        val offerCost = this.offerCost
        if (offerCost != null) {
            parcel.writeInt(1)
            parcel.writeDouble(offerCost)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.storeCode)
        val productId = this.productId
        if (productId != null) {
            parcel.writeInt(1)
            parcel.writeInt(productId)
        } else {
            parcel.writeInt(0)
        }
        // updatedAt is the last value written and the last constructor argument read.
        parcel.writeString(this.updatedAt)
    }

    /**
     * Returns 0, so the contents declare no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks up.
     * Other models reach it the same way, as with StoreModel.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ProductsModel> {
        override fun createFromParcel(parcel: Parcel): ProductsModel {
            return ProductsModel(parcel)
        }

        /**
         * The array starts with all entries null, and the caller fills in the unparcelled
         * instances.
         */
        override fun newArray(size: Int): Array<ProductsModel?> {
            return arrayOfNulls(size)
        }
    }
}
