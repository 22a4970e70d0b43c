/*
 * Bundles a name and an email with an optional default payment type that defaults to null.
 */
package com.raldano.tmmmtchef.model

data class UserUpdateModel(
    val userName: String?,
    val email: String?,
    val defaultPayType: String? = null
)
