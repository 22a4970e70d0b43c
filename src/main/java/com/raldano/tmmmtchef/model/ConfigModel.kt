/*
 * Wraps a nullable ping setting as the configuration payload.
 */
package com.raldano.tmmmtchef.model

data class ConfigModel(
    val ping:PingModel?
) {
}
