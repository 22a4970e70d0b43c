/*
 * Immutable record of two ratings with their comments, plus ids and driverShowUp.
 */
package com.raldano.tmmmtchef.model

/**
 * Both comments default to null and driverShowUp to "1", so named arguments may omit them; the
 * other four must be passed.
 */
data class RattingInputModel(val orderId : String?,
                             val fromPkid:String?,
                             val ratingToCaptain: Int?,
                             val commentsToCaptain: String? = null,
                             val ratingToChef:Int?,
                             val commentsToChef:String? = null,
                             val driverShowUp: String?="1")
