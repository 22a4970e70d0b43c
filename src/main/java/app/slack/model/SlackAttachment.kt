package app.slack.model

import java.io.Serializable

/**
 * [SlackAttachment] slack specific class to hold the data of a message attachment.
 * [color] and [fallback] have defaults when not given.
 */
class SlackAttachment(
    title: String?,
    titleLink: String?,
    text: String?,
    pretext: String?,
    ts: Long?,
    footer_icon: String,
    color: String = "#36a64f",
    fallback: String = "Success Response Message. Message received successfully from App side"
) : Serializable
