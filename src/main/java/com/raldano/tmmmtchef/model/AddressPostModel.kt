/*
 * Carries address form fields; state, country and telephone default when omitted, and id starts at
 * zero.
 */
package com.raldano.tmmmtchef.model

data class AddressPostModel(
    val title:String?,
    val addressLine1: String?,
    val addressLine2: String?,
    val pincode: String?,
    val landMark:String?,
    val contactNumber:String?,
    var latitude:String?,
    var longitude:String?,
    val city: String?,
    val state:String?="Tamil Nadu",
    val country:String? ="India",
    val telephoneNo:String? ="",
    var id: Long=0,
)
