/*
 * Holds per-status order counts parsed by Gson, where each @SerializedName key, not the Kotlin
 * property name, decides which JSON value fills which field.
 */
package com.raldano.tmmmtchef.model

import com.google.gson.annotations.SerializedName

data class OrderCountModel(
        @SerializedName("PEN")
        val pendingCount: Int?,
        @SerializedName("DACC")
        val newCount: Int?,
        @SerializedName("CHEF_ACC")
        val confirmCount: Int?,
        @SerializedName("CAN")
        val cancelCount: Int?,
        @SerializedName("CHEF_OFD")
        val outForDeliveryCount: Int?,
        @SerializedName("CHEF_DELIVERED")
        val deliveryCount: Int?,
        @SerializedName("CHEF_REJECTED")
        val rejectCount: Int?,
        @SerializedName("CHEF_ALL")
        val allCount: Int?,
        @SerializedName("EXP")
        val expireCount: Int?
)
