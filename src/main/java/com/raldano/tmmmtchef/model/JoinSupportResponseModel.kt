/*
 * Gson fills chatId from the JSON "_id" key; both fields are nullable.
 */
package com.raldano.tmmmtchef.model

import com.google.gson.annotations.SerializedName

data class JoinSupportResponseModel(
    @SerializedName("_id") val chatId: String?,
    val messages: List<MessageModel>?
)
