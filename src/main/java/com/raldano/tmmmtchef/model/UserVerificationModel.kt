/*
 * Carries mobile, country, device, app and token details as nullable values in one data record;
 * only the last eight fields have defaults.
 */
package com.raldano.tmmmtchef.model

/**
 * pkid and sessionId are the only var fields, so they are the only ones that can be set after
 * construction.
 */
data class UserVerificationModel(
    val mobile: String?,
    val countryCode: String?,
    val authToken: String?,
    val deviceId: String?,
    val type: String?,
    val appCode: String?,
    val osVersion: String?,
    val deviceModel: String?,
    val versionCode: String?,
    val utcOffset: String?,
    val otp: String? = null,
    val oneSignalId: String? = null,
    val deviceARN: String? = "",
    val forceUpdate: Int? = 0,
    var pkid: String? = null,
    var sessionId: String? = null,
    val lang: String? = null,
    val name: String? = null
)
