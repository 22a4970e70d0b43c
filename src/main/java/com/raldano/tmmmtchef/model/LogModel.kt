/*
 * Wraps one nullable LogRequestModel in the log field.
 */
package com.raldano.tmmmtchef.model

import com.raldano.tmmmtchef.logging.LogRequestModel

data class LogModel(
    val log: LogRequestModel?
)
