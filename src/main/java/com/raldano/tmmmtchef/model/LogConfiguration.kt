/*
 * Holds a nullable pkid string together with a nullable LogModel config.
 */
package com.raldano.tmmmtchef.model

data class LogConfiguration(
    val pkid: String?,
    val config: LogModel?
)
