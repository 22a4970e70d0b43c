/*
 * One Slack message attachment. Snake_case names such as author_name and footer_icon follow
 * Slack's attachment fields, and color defaults to SlackMessenger's green.
 */
package com.raldano.tmmmtchef.logging

import java.io.Serializable

class SlackMessageModel(
        val author_name: String?,
        val title: String?,
        val text: String?,
        val ts: Long?,
        val footer: String?,
        val footer_icon: String?,
        val color: String = SlackMessenger.Color.GREEN.color
): Serializable
