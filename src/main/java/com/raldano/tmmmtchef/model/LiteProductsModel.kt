/*
 * Carries a total cost and nine nullable lists through an Android Parcel: writeToParcel writes
 * them and the CREATOR companion rebuilds them. Both sides walk the ten constructor fields in the
 * same order, and each field starts with an int flag (1 present, 0 null). If a field is added,
 * removed or reordered on one side, the other side must change too, or every later value is read
 * from the wrong place. Option and meal entries are handed to LiteOptionModel and LiteMealModel,
 * whose own read and write orders must also match.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

/**
 * createFromParcel passes values by position, so the property order here must match the order of
 * its reads.
 */
data class LiteProductsModel(
    var totalCost: Double? = 0.0,
    var productCosts: ArrayList<Double>? = null,
    var quantities: ArrayList<Int>? = null,
    var items: ArrayList<String>? = null,
    var productNames: ArrayList<String>? = null,
    var productArNames: ArrayList<String>? = null,
    var options: ArrayList<ArrayList<LiteOptionModel>>? = null,
    val meals: ArrayList<LiteMealModel?>? = null,
    var productNotes: ArrayList<String>? = null,
    var originalProductCosts: ArrayList<Double>? = null,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<LiteProductsModel> {
        // Each nullable list is stored as a presence flag followed by its size and elements.
        override fun createFromParcel(parcel: Parcel): LiteProductsModel {
            // Arguments are evaluated left to right, which is why the sequential parcel reads line
            // up with the constructor parameters.
            return LiteProductsModel(
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        // The size read just before is both the initial capacity and the loop
                        // count; a written [2.5, 4.0] appears in the stream as 1, 2, 2.5, 4.0.
                        ArrayList<Double>(size).apply { repeat(size) { add(parcel.readDouble()) } }
                    } else null
                },
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        ArrayList<Int>(size).apply { repeat(size) { add(parcel.readInt()) } }
                    } else null
                },
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        ArrayList<String>(size).apply { repeat(size) { add(parcel.readString()) } }
                    } else null
                },
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        ArrayList<String>(size).apply { repeat(size) { add(parcel.readString()) } }
                    } else null
                },
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        ArrayList<String>(size).apply { repeat(size) { add(parcel.readString()) } }
                    } else null
                },
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        // Options are a list of lists: the outer list has a presence flag, but
                        // each inner list has only a count, so an inner list is never null and an
                        // empty one is just count 0.
                        ArrayList<ArrayList<LiteOptionModel>>(size).apply {
                            repeat(size) {
                                val optionCount = parcel.readInt()
                                val optionList = ArrayList<LiteOptionModel>(optionCount)
                                optionList.apply {
                                    repeat(optionCount) {
                                        // This delegates to LiteOptionModel.createFromParcel,
                                        // which must read exactly what its writeToParcel wrote so
                                        // that the next count lines up.
                                        optionList.add(LiteOptionModel.createFromParcel(parcel))
                                    }
                                }
                                add(optionList)
                            }
                        }
                    } else null
                },
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        ArrayList<LiteMealModel?>(size).apply {
                            repeat(size) {
                                // Unlike options, each meal element has its own flag, so null
                                // entries survive; [m, null] is read as 1, 2, 1, m's data, 0.
                                add(
                                    if (parcel.readInt() != 0) LiteMealModel.createFromParcel(
                                        parcel
                                    ) else null
                                )
                            }
                        }
                    } else null
                },
                parcel.readInt().let {
                    if (it != 0) {
                        val size = parcel.readInt()
                        ArrayList<String>(size).apply {
                            repeat(size) {
                                add(parcel.readString())
                            }
                        }
                    } else null
                },
                parcel.readInt().let {
                    // This is the last field read, and it must stay last here as well as in
                    // writeToParcel.
                    if (it != 0) {
                        val size = parcel.readInt()
                        ArrayList<Double>(size).apply {
                            repeat(size) {
                                add(parcel.readDouble())
                            }
                        }
                    } else null
                }
            )
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<LiteProductsModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // totalCost is nullable despite its 0.0 default, so it also gets a flag; null writes a
        // single 0 and no double.
        totalCost.let { if (it != null) {parcel.writeInt(1); parcel.writeDouble(it)} else parcel.writeInt(0)}
        // A present list writes 1, its size and then each element; a null list writes only 0.
        productCosts.let { if (it != null) { parcel.writeInt(1); parcel.writeInt(it.size); for (i in it) parcel.writeDouble(i) } else parcel.writeInt(0)}
        quantities.let { if (it != null) { parcel.writeInt(1); parcel.writeInt(it.size); for (i in it) parcel.writeInt(i) } else parcel.writeInt(0)}
        items.let { if (it != null) { parcel.writeInt(1); parcel.writeInt(it.size); for (i in it) parcel.writeString(i) } else parcel.writeInt(0) }
        productNames.let { if (it != null) { parcel.writeInt(1); parcel.writeInt(it.size); for (i in it) parcel.writeString(i) } else parcel.writeInt(0) }
        productArNames.let { if (it != null) { parcel.writeInt(1); parcel.writeInt(it.size); for (i in it) parcel.writeString(i) } else parcel.writeInt(0) }
        options.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (i in it) {
                    // Only the inner size is written, with no flag, matching the read loop that
                    // expects one count per inner list.
                    parcel.writeInt(i.size)
                    for (j in i) {
                        j.writeToParcel(parcel, 0)
                    }
                }
            } else parcel.writeInt(0)
        }
        meals.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (i in it) {
                    // The per-element flag lets a null meal be written; the reader checks it
                    // before calling LiteMealModel.createFromParcel.
                    if (i != null) {parcel.writeInt(1); i.writeToParcel(parcel, 0)} else parcel.writeInt(0)
                }
            } else parcel.writeInt(0)
        }
        productNotes.let { if (it != null) { parcel.writeInt(1); parcel.writeInt(it.size); for (i in it) parcel.writeString(i) } else parcel.writeInt(0) }
        originalProductCosts.let { if (it != null) { parcel.writeInt(1); parcel.writeInt(it.size); for (i in it) parcel.writeDouble(i) } else parcel.writeInt(0)}
    }
}
