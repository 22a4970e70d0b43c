/*
 * Adapts a MessageModel to the chat UI's message, user and image-content interfaces. The media
 * code picks how body is read: "0" is text, "1" is a voice clip, "2" is an image key, and "3" is
 * map input.
 */
package com.raldano.tmmmtchef.model

import app.ui.extensions.buildStaticMapUrl
import app.ui.extensions.utcToDate
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.util.Date

class Message(
    val messageModel: MessageModel?
) : IMessage, MessageContentType.Image, MessageContentType {
    /**
     * A missing media code falls back to "0", so the message is treated as plain text.
     */
    val messageType: String = messageModel?.media ?: "0"
    /**
     * For code "2", body is appended to the image bucket path. For code "3" with a non-null body,
     * the URL comes from buildStaticMapUrl. Any other case leaves no image.
     */
    val image: Image? = when {
        messageType == "2" -> Image("https://s3-eu-west-1.amazonaws.com/examplepicturebucket/${messageModel?.body}")
        (messageType == "3" && messageModel?.body != null) -> Image(buildStaticMapUrl(messageModel.body!!))
        else -> null
    }
    /**
     * The body has "+" replaced by "%2B" before it is appended, for example "a+b" becomes "a%2Bb".
     * The duration is always 0.
     */
    val voice: Voice? =
            if (messageType == "1" && messageModel?.body != null)
                Voice("https://s3-eu-west-1.amazonaws.com/exampleaudiomsgbucket/${messageModel.body?.getFormattedVoiceUrl()}", 0)
            else
                null

    private fun String.getFormattedImageUrl() = replace("+", "%2B")
    private fun String.getFormattedVoiceUrl() = replace("+", "%2B")

    override fun getId() = messageModel?.id

    /**
     * Only code "0" exposes body as text; media messages return null here.
     */
    override fun getText(): String? =
            if (messageType == "0")
                messageModel?.body
            else null

    override fun getCreatedAt(): Date? = messageModel?.createdAt?.utcToDate()

    override fun getUser(): IUser = User(messageModel)

    /**
     * Applies the same "+" to "%2B" escaping to the image URL as the voice URL gets.
     */
    override fun getImageUrl() = image?.url?.getFormattedImageUrl()

    class Image(val url: String?)
    class Voice(val url: String?, val duration: Int?)
    /**
     * Takes its id from the message's from field and its name from fromName, with no avatar.
     */
    class User(private val messageModel: MessageModel?) : IUser {
        var isOnline: Boolean = true

        override fun getId() = messageModel?.from
        override fun getAvatar(): String? = null
        override fun getName(): String? = messageModel?.fromName
    }
}
