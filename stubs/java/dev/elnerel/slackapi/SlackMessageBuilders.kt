// Stand-in for the slackapi library's message builders, written from the app's calls
// (service/SlackNotifier.kt: slackMessage { attachments { attachment { ... } } }), because the
// library is not served here.
package dev.elnerel.slackapi

import dev.elnerel.slackapi.model.Attachment
import dev.elnerel.slackapi.model.Attachments
import dev.elnerel.slackapi.model.SlackMessage

fun slackMessage(build: SlackMessage.() -> Unit): SlackMessage = SlackMessage().apply(build)

fun SlackMessage.attachments(build: Attachments.() -> Unit) {
    attachmentList = Attachments().apply(build).items
}

fun Attachments.attachment(build: Attachment.() -> Unit) {
    items.add(Attachment().apply(build))
}
