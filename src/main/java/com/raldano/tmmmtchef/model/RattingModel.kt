/*
 * Bundles optional user, captain and store ratings into one Parcelable. Each part is written as an
 * int presence flag followed by that part's own parcel data, and CREATOR reads the three flags
 * back in the same order to rebuild it.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class RattingModel(
    var user: UserRattingModel? = null,
    var captain: CaptainRattingModel? = null,
    var store: ChefRattingModel? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 1 means a user payload follows and 0 means nothing follows, so the reader always
        // finds exactly one int per field before any data.
        if (user!=null) {
            parcel.writeInt(1)
            user!!.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
        if (captain != null) {
            parcel.writeInt(1)
            captain!!.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
        if (store != null) {
            parcel.writeInt(1)
            store!!.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RattingModel?> {
            override fun createFromParcel(parcel: Parcel): RattingModel? {
                // Reads each flag and its payload in the writer's order of user, captain, then
                // store, so reordering either side misaligns the parcel. The user creator is
                // looked up by reflection on its public CREATOR field.
                return RattingModel(
                    if (parcel.readInt() != 0) UserRattingModel::class.java.getField("CREATOR").get(null).let { it as Parcelable.Creator<*> }.createFromParcel(parcel) as UserRattingModel? else null,
                    if (parcel.readInt() != 0) CaptainRattingModel.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) ChefRattingModel.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<RattingModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
