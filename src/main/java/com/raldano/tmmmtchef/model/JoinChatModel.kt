/*
 * Holds a conversation id with its message list; both fields may be null.
 */
package com.raldano.tmmmtchef.model

data class JoinChatModel(
    val conversationId: String?, val messages: List<MessageModel>?
) {
}
