/*
 * Immutable holder of fourteen nullable values: eleven strings, two doubles and one Long, with
 * data-class equals, hashCode, copy and toString over them all.
 */
package com.raldano.tmmmtchef.model

/**
 * No property has a default, so every constructor call must pass all fourteen, even as null, and
 * readers must null-check each field.
 */
data class PushModel(val contentavailable: String?,
                     val orderid: String?,
                     val pushId: String?,
                     val alert: String?,
                     val userPkid: String?,
                     val type: String?,
                     val badge: String?,
                     val sound: String?,
                     val topic: String?,
                     val distanceInMetres: Double?,
                     val duration: Double?,
                     val fromid: Long?,
                     val mode: String?,
                     val feedbackUrl: String?)
