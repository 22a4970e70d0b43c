/*
 * Pairs a captain rating and comment with a store rating and comment; all start null and can be
 * written to a Parcel.
 */
package com.raldano.tmmmtchef.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserRattingModel(
    var captainRating : Int? = null,
    var captainComment : String? = null,
    var storeRating : Int? = null,
    var storeComment : String? = null
) : Parcelable
