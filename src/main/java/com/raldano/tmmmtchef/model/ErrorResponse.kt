/*
 * Carries the parts of an error reply, any of which may be null.
 */
package com.raldano.tmmmtchef.model

data class ErrorResponse(
    val errorCode: String?,
    val status: String?,
    val reason: String?,
    val clientMessage: String?
)
