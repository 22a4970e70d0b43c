/*
 * Holds one type option: two names, a fixed price, four changeable price fields, a VAT percentage
 * and an enabled flag.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Gson reads id from the JSON key _id, and isEnabled has no default, so Kotlin callers must pass
 * it.
 */
@Parcelize
data class TypeModel(
    @SerializedName("_id") val id : String?=null,
    val arName : String?=null,
    val name : String?=null,
    val price : Double? = 0.0,
    var originalPrice : Double? = 0.0,
    var offerPrice : Double? = 0.0,
    var basePrice : Double? = 0.0,
    var vatPrice : Double? = 0.0,
    var vatPercentage : Double? = 0.0,
    val isEnabled: Boolean?
): Parcelable
