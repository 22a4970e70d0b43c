// Stand-in for the slackapi library's message model, written from the app's calls
// (service/SlackNotifier.kt sets these fields through the slackMessage/attachments/attachment
// builders), because the library is not served here.
// Written as Slack's incoming-webhook JSON by Gson; fields left unset are left out.
package dev.elnerel.slackapi.model

import com.google.gson.annotations.SerializedName

class SlackMessage {
    var channel: String? = null
    var username: String? = null
    @field:SerializedName("attachments")
    var attachmentList: List<Attachment>? = null
}

class Attachment {
    var pretext: String? = null
    var title: String? = null
    var text: String? = null
    var footer: String? = null
}

class Attachments {
    internal val items = ArrayList<Attachment>()
}
