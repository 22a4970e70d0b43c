/*
 * Immutable holder of a name pair, a top flag, a count and a cost, all nullable.
 */
package com.raldano.tmmmtchef.model

data class OrderSummaryModel(
    val name: String?,
    val nameAr: String?,
    val isTop: Boolean?,
    val count: Int?,
    val cost: Double?
)
