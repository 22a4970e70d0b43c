/*
 * Holds version data deserialized with Gson, where the JSON key "_id" fills id; vercodeOptional
 * defaults to 0 only in Kotlin constructor calls.
 */
package com.raldano.tmmmtchef.model

import com.google.gson.annotations.SerializedName

data class VersionModel(
     @SerializedName("_id")
    val id:String?,
    val appcode:String?,
    val vercode:Int,
    val appname:String?,
    val updated_date:String?,
    val due_days:String?,
    val vercodeOptional:Int = 0
)
