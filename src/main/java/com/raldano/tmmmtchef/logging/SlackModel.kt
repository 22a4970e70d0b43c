package com.raldano.tmmmtchef.logging

import com.raldano.tmmmtchef.db.LoggingDbModel

class SlackModel(
        val attachments: List<SlackMessageModel>,
        val channel: String? = SLACK_CHANNEL,
        val username: String? = SLACK_BOT_NAME,
        val attachment_type: String? = "default"
) {
    /**
     * The block runs only with at least one attachment, logging enabled, and the first footer
     * matching an enabled tag. The settings must also be under an hour old: 60 * 60 * 1000 =
     * 3,600,000 ms past lastUpdated.
     */
    fun validateAttachment(model: LoggingDbModel?, block: () -> Unit) {
        //must have atleast one attachment
        if (attachments.isNotEmpty()
                && model != null && model.isEnabled == true) {
            //find if tag is enabled,
            val tagName = model.tags.firstOrNull { tag ->
                tag == attachments[0].footer
            }
            //if tag is enabled, and logging is enabled and last updated is under 1 hr
            if (tagName != null && model.lastUpdated + 60 * 60 * 1000 > System.currentTimeMillis())
                block.invoke()
        }
    }
}
