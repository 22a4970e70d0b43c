/*
 * Gson-mapped chat message fields, where the JSON key _id fills id and media decides how Message
 * treats body.
 */
package com.raldano.tmmmtchef.model

import com.google.gson.annotations.SerializedName

data class MessageModel(
        val body : String?,
        val media : String?,
        var from : String?,
        val fromName : String?,
        val conversationId : String?=null,
        val orderId : String?=null,
        val to : String?=null,
        @SerializedName("_id")
        val id : String?=null,
        val createdAt : String?=null
)
