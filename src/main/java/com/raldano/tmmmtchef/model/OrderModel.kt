/*
 * Holds one order's data (customer, store, driver, status timestamps, route, nested timer,
 * products, driver, locations and ratings) and lets Android pass it between components through a
 * Parcel. writeToParcel writes the fields in declaration order, and the Parcel constructor reads
 * them back in exactly that order. Any change to one side must be mirrored on the other, or every
 * later field is read from the wrong bytes. Nullable numbers and nested objects are written as an
 * int flag (1 present, 0 absent), followed by the value only when it is present.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

/**
 * ratings is a val with no default, so every caller must pass it, even as null. chefPkid,
 * driverPkid, duration and distance default to 0 rather than null. A freshly built order therefore
 * writes flag 1 with value 0 and reads back as 0, not null.
 */
data class OrderModel(
    var _id: String? = null,
    var updatedAt: String? = null,
    var createdAt: String? = null,
    var userPkid: String? = null,
    var userName: String? = null,
    var userMobile: String? = null,
    var userCCode: String? = null,
    var scheduledAt: String? = null,
    var fromAddr: String? = null,
    var toAddr: String? = null,
    var chefPkid: Long? = 0,
    var description: String? = null,
    var storeNameEn: String? = null,
    var storeNameAr: String? = null,
    var subType: String? = null,
    var productStatus: String? = null,
    var type: String? = null,
    var orderStatus: String? = null,
    var duration: Double? = 0.0,
    var distance: Double? = 0.0,
    var status: String? = null,
    var confirmedAt: String? = null,
    var driverPkid: Long? = 0,
    var driverName: String? = null,
    var driverMobile: String? = null,
    var driverCCode: String? = null,
    var storeAckAt: String? = null,
    var readyAt: String? = null,
    var pickedUpAt: String? = null,
    var outForDeliveryAt: String? = null,
    var deliveredAt: String? = null,
    var timer: TimerModel? = null,
    var products: ProductsModel? = null,
    var driver: DriverModel? = null,
    var toLoc: LocationModel? = null,
    var fromLoc: LocationModel? = null,
    var payType: String? = null,
    val ratings: RattingModel?,
    var userFinishedOrdersCount: Int? = null,


    ) : Parcelable {
    /**
     * Mirrors writeToParcel position by position. For example, a null chefPkid is written as a
     * lone 0 flag; here readInt returns 0, readLong is skipped, and null is passed on. Plain
     * strings need no flag because writeString and readString carry null themselves.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readLong() else null },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readLong() else null },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // The nested model's own creator consumes exactly the bytes its writeToParcel
            // produced, leaving the parcel positioned at the next flag.
            if (it != 0) TimerModel.CREATOR.createFromParcel(parcel) else null
        },
        parcel.readInt().let {
            if (it != 0) ProductsModel.CREATOR.createFromParcel(parcel) else null
        },
        parcel.readInt().let {
            if (it != 0) DriverModel.CREATOR.createFromParcel(parcel) else null
        },
        parcel.readInt().let {
            // toLoc is read before fromLoc, matching both the write order and the constructor's
            // parameter order.
            if (it != 0) LocationModel.CREATOR.createFromParcel(parcel) else null
        },
        parcel.readInt().let {
            if (it != 0) LocationModel.CREATOR.createFromParcel(parcel) else null
        },
        parcel.readString(),
        parcel.readInt().let {
            if (it != 0) RattingModel.CREATOR.createFromParcel(parcel) else null
        },
        parcel.readInt().let { if (it != 0) parcel.readInt() else null },
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(updatedAt)
        parcel.writeString(createdAt)
        parcel.writeString(userPkid)
        parcel.writeString(userName)
        parcel.writeString(userMobile)
        parcel.writeString(userCCode)
        parcel.writeString(scheduledAt)
        parcel.writeString(fromAddr)
        parcel.writeString(toAddr)
        // The !! is needed because a mutable member property cannot be smart-cast after the null
        // check.
        if (chefPkid != null) {
            parcel.writeInt(1)
            parcel.writeLong(chefPkid!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(description)
        parcel.writeString(storeNameEn)
        parcel.writeString(storeNameAr)
        parcel.writeString(subType)
        parcel.writeString(productStatus)
        parcel.writeString(type)
        parcel.writeString(orderStatus)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeDouble(duration!!)
        } else {
            parcel.writeInt(0)
        }
        if (distance != null) {
            parcel.writeInt(1)
            parcel.writeDouble(distance!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(status)
        parcel.writeString(confirmedAt)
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
        parcel.writeString(readyAt)
        parcel.writeString(pickedUpAt)
        parcel.writeString(outForDeliveryAt)
        parcel.writeString(deliveredAt)
        if (timer != null) {
            parcel.writeInt(1)
            // Nested objects are written with flags 0 rather than the incoming flags.
            timer?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (products != null) {
            parcel.writeInt(1)
            products?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (driver != null) {
            parcel.writeInt(1)
            driver?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (toLoc != null) {
            parcel.writeInt(1)
            toLoc?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (fromLoc != null) {
            parcel.writeInt(1)
            fromLoc?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(payType)
        // Because ratings is a val, the null check smart-casts it, so no safe call is needed
        // below.
        if (ratings != null) {
            parcel.writeInt(1)
            ratings.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // This field is written last, and it is also the last one the Parcel constructor reads.
        if (userFinishedOrdersCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(userFinishedOrdersCount!!)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field the platform looks up
     * when it rebuilds an OrderModel.
     */
    companion object CREATOR : Parcelable.Creator<OrderModel> {
        override fun createFromParcel(parcel: Parcel): OrderModel {
            return OrderModel(parcel)
        }

        /**
         * Returns an array of the requested size with every slot set to null.
         */
        override fun newArray(size: Int): Array<OrderModel?> {
            return arrayOfNulls(size)
        }
    }
}
