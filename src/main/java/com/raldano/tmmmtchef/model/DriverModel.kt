/*
 * Describes a driver, with Gson filling its id from the JSON key _id, and carries it through a
 * Parcel. writeToParcel and createFromParcel must handle the seven fields in the same order, with
 * the nested location preceded by a presence flag.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DriverModel (

    @SerializedName("_id")
    val id: String? = null,

    val pkid: String? = null,

    val email: String? = null,

    val mobile: String? = null,

    val name: String? = null,

    val loc: LocationModel? = null,

    val countryCode: String? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(id)
            writeString(pkid)
            writeString(email)
            writeString(mobile)
            writeString(name)
            // Writes 1 before the nested location, or 0 in its place, so that createFromParcel
            // knows whether to call LocationModel.CREATOR or to return null.
            if (loc != null) {
                writeInt(1)
                loc.writeToParcel(dest, 0)
            } else {
                writeInt(0)
            }
            writeString(countryCode)
        }

        companion object CREATOR : Parcelable.Creator<DriverModel> {
            /**
             * Reads the five strings, then the location flag and any location, then countryCode,
             * the same order writeToParcel wrote them.
             */
            override fun createFromParcel(parcel: Parcel): DriverModel {
                return DriverModel(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) LocationModel.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<DriverModel?> {
                return arrayOfNulls(size)
            }
        }

}
