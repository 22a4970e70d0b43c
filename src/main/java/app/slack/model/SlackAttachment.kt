package app.slack.model

import java.io.Serializable

/**
 * [SlackAttachment] slack specific class to hold the data of a message attachment.
 * [color] and [fallback] have defaults when not given.
 */
class SlackAttachment(
    val title: String?,
    val titleLink: String?,
    val text: String?,
    val pretext: String?,
    val ts: Long?,
    val footer_icon: String,
    val color: String = "#36a64f",
    val fallback: String = "Success Response Message. Message received successfully from App side"
) : Serializable
