/*
 * Immutable holder for an order status event; every field may be null.
 */
package com.raldano.tmmmtchef.model

data class StatusEventModel(
    val orderId: String?,
    val pkid: String?,
    val status: String?
)
