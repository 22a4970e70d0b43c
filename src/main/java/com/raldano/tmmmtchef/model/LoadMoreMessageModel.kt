/*
 * Groups convId and before with a mutable MessageModel list that starts as null.
 */
package com.raldano.tmmmtchef.model

data class LoadMoreMessageModel(
    val convId: String?,
    val before: String?,
    var data: ArrayList<MessageModel>? = null,
)
