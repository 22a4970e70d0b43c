/*
 * Holds an optional lower and upper date bound that Gson maps to the JSON keys $gte and $lte, and
 * carries them through a Parcel, with both directions handling the fields in the same order.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DateFilterModel (

    @SerializedName("\$gte")
    val gte: String?,

    @SerializedName("\$lte")
    val lte: String?
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(gte)
            writeString(lte)
        }

        companion object CREATOR : Parcelable.Creator<DateFilterModel> {
            override fun createFromParcel(parcel: Parcel): DateFilterModel {
                // Reads gte and then lte, the order writeToParcel writes them; a null passed to
                // writeString comes back as null.
                return DateFilterModel(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<DateFilterModel?> {
                return arrayOfNulls(size)
            }
        }

}
