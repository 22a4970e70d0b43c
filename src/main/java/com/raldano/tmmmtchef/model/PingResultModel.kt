/*
 * Holds a ping result's identifiers, status, type and nested config.
 */
package com.raldano.tmmmtchef.model

data class PingResultModel(
    val _id: String?,
    val pkid: Int?,
    val status: String?,
    val subType: String?,
    val type: String?,
    val config: ConfigModel
)
