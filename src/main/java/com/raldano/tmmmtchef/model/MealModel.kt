/*
 * Meal options that can be passed between Android components as a Parcel. The packages, sizes and
 * types lists and the isMandatory flag are written one after another, each behind an int presence
 * flag. CREATOR reads them back in that same order, so writeToParcel and createFromParcel must
 * change together. Each list element is written and read by its own model's parcel code.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class MealModel(
    val packages : List<PackageModel>?=null,
    val sizes : List<SizeModel>?=null,
    val types : List<TypeModel>?=null,
    val isMandatory : Boolean?=false
): Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MealModel> = object : Parcelable.Creator<MealModel> {
            override fun createFromParcel(parcel: Parcel): MealModel {
                // Each argument reads one field in constructor order: a presence int (0 means
                // null), then for lists a count and that many elements. For example, two packages
                // arrive as 1, 2, element, element. A non-null empty list arrives as 1, 0 and
                // comes back empty, not null.
                return MealModel(
                        if(parcel.readInt()  != 0) {
                            val size=parcel.readInt()
                            ArrayList<PackageModel>(size).apply {
                                repeat(size){
                                    add(PackageModel.CREATOR.createFromParcel(parcel))
                                }
                            }
                        }else{
                            null
                        },
                        if(parcel.readInt()  != 0) {
                            val size=parcel.readInt()
                            ArrayList<SizeModel>(size).apply {
                                repeat(size){
                                    add(SizeModel.CREATOR.createFromParcel(parcel)!!)
                                }
                            }
                        }else{
                            null
                        },
                        if(parcel.readInt()  != 0) {
                            val size=parcel.readInt()
                            ArrayList<TypeModel>(size).apply {
                                repeat(size){
                                    // Gets TypeModel's parcel creator by reading its public static
                                    // CREATOR field through reflection, then reads one element
                                    // with it and casts the result.
                                    add(TypeModel::class.java.getField("CREATOR").get(null).let { it as Parcelable.Creator<*> }.createFromParcel(parcel) as TypeModel)
                                }
                            }
                        }else{
                            null
                        },
                        if(parcel.readInt()  != 0) parcel.readInt() != 0 else null
                )
            }

            override fun newArray(size: Int): Array<MealModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The presence flag is written first so the reader can tell a null list from an empty one.
        // The count comes next so the reader knows how many elements to read.
        if(packages!=null){
            parcel.writeInt(1)
            parcel.writeInt(packages.size)
            packages.forEach {
                it.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
        if(sizes!=null){
            parcel.writeInt(1)
            parcel.writeInt(sizes.size)
            sizes.forEach {
                it.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
        if(types!=null){
            parcel.writeInt(1)
            parcel.writeInt(types.size)
            types.forEach {
                it.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
        // Written last because createFromParcel reads it last, using the same flag-then-value
        // pair.
        if(isMandatory!=null){
            parcel.writeInt(1)
            parcel.writeInt(if (isMandatory) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
    }
}
