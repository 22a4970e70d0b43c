/*
 * Holds user session data; userId defaults to 1 and every other field defaults to null.
 */
package com.raldano.tmmmtchef.model

data class UserModel(
    var userId : Int = 1,
    var pkid : Long? = null,
    var token : String? = null,
    var status: String? = null,
    val orderSummary: List<OrderSummaryModel>? = null
)
