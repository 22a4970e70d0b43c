/*
 * Holds a flat settings record of integer values, per-language video ids, delivery cost figures,
 * payment and response URLs, and a nullable ramdanTiming switch. Every field has a default, so an
 * absent value falls back to zero, null or false.
 */
package com.raldano.tmmmtchef.model

data class ServiceModeApiModel(
    val status: String? = null,
    val is_tracking: Int = 0,
    val socket_flow: Int = 0,
    val link_flow: Int = 0,
    val login_flow: Int = 0,
    val dtimer: Int = 0,
    val utimer: Int = 0,
    val mtimer: Int = 0,
    val ctimer: Int = 0,
    val timer: Int = 0,
    val masterVideoId: String? = null,
    val masterVideoEnId: String? = null,
    val masterVideoArId: String? = null,
    val deliveryContribution: Int = 0,
    val minimumDeliveryCost: Int = 0,
    val paymentUrl: String? = null,
    val responseUrl: String? = null,
    val disableAlaan: Int = 0,
    val ramdanTiming: Boolean? = false
 )
