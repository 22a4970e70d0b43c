/*
 * Holds a lightweight order record (ids, timestamps, status strings, a product bundle and driver
 * contact details) and lets Android pass it between components through a Parcel. writeToParcel
 * writes the fields in constructor order, and CREATOR.createFromParcel reads them back in that
 * same order. The parcel carries no field names, so any change in order or type on one side shifts
 * every later read.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class LiteOrderModel(
    var _id: String? = null,
    var createdAt: String? = null,
    var userPkid: String? = null,
    var subType: String? = null,
    var orderStatus: String? = null,
    var productStatus: String? = null,
    var status: String? = null,
    var products: LiteProductsModel? = null,
    var userFinishedOrdersCount: Int? = null,
    var driverPkid: Long? = 0,
    var driverName: String? = null,
    var driverMobile: String? = null,
    var driverCCode: String? = null,
    var storeAckAt: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(createdAt)
        parcel.writeString(userPkid)
        parcel.writeString(subType)
        parcel.writeString(orderStatus)
        parcel.writeString(productStatus)
        parcel.writeString(status)

        // Nullable non-string fields are preceded by a presence flag (1 = present, 0 = null).
        if (products != null) {
            parcel.writeInt(1)
            // The nested model is written inline at the current position, so its own writer and
            // its CREATOR reader must consume exactly the same values.
            products!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (userFinishedOrdersCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(userFinishedOrdersCount!!)
        } else {
            parcel.writeInt(0)
        }
        // driverPkid defaults to 0 rather than null, so this flag is 1 unless the field was set to
        // null explicitly.
        if (driverPkid != null) {
            parcel.writeInt(1)
            parcel.writeLong(driverPkid!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(driverName)
        parcel.writeString(driverMobile)
        parcel.writeString(driverCCode)
        parcel.writeString(storeAckAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiteOrderModel> {
        override fun createFromParcel(parcel: Parcel): LiteOrderModel {
            // The arguments are positional and must follow both the constructor and the order in
            // writeToParcel; a new field has to be added at the same place in all three.
            return LiteOrderModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    LiteProductsModel.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    parcel.readLong()
                } else {
                    null
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<LiteOrderModel?> {
            // Android uses this when it unparcels arrays of this type; each slot starts as null.
            return arrayOfNulls(size)
        }
    }
}
