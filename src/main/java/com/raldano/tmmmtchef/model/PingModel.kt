package com.raldano.tmmmtchef.model

// PING INFO MODELS
data class PingModel(
    val lastPingedAt: String?,
    val isEnabled: Boolean?,
    val nextPingIn: Int?
)
