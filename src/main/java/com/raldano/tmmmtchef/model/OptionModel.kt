/*
 * Holds an option's labels, an id, two optional flags and an optional list of ValueModel entries,
 * and flattens them into an Android Parcel and back. writeToParcel writes the fields in a fixed
 * order and Creator.createFromParcel reads them back in exactly that order, so the two must always
 * change together. Nested values go through each ValueModel's own writeToParcel and
 * ValueModel.CREATOR, so that class's format must line up as well.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcel
import android.os.Parcelable

data class OptionModel(
        var option: String? = null,
        var arOption: String? = null,
        var _id: String? = null,
        var isMandatory: Boolean? = false,
        var isMulti: Boolean? = false,

        var values: List<ValueModel>? = null
) : Parcelable {

    // Each nullable non-string field is preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(option)
        parcel.writeString(arOption)
        parcel.writeString(_id)
        if (isMandatory != null) {
            parcel.writeInt(1);
            // For example, isMandatory = false writes 1 then 0, while null writes only 0.
            parcel.writeInt(if (isMandatory == true) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
        if (isMulti != null) {
            parcel.writeInt(1);
            parcel.writeInt(if (isMulti == true) 1 else 0)
        }else{
            parcel.writeInt(0)
        }

        // The local copy lets the mutable property be smart-cast to non-null for the loop.
        val values = values
        if (values != null) {
            parcel.writeInt(1)
            // An empty list writes 1 then 0 and is read back as an empty list, not null.
            parcel.writeInt(values.size)
            for (model in values) {
                model.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<OptionModel> {
        override fun createFromParcel(parcel: Parcel): OptionModel {
            val option = parcel.readString()
            val arOption = parcel.readString()
            val id = parcel.readString()
            // The second int is read only when the presence int is nonzero, mirroring the write.
            val isMandatory = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val isMulti = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            var values: ArrayList<ValueModel>? = null
            if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                values = ArrayList(size)
                while (size != 0) {
                    values.add(ValueModel.CREATOR.createFromParcel(parcel))
                    size--
                }
            }
            return OptionModel(option, arOption, id, isMandatory, isMulti, values)
        }

        override fun newArray(size: Int): Array<OptionModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OptionModel> = Creator()
    }


}
