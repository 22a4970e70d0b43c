/*
 * Posts reports about order problems to the logs-android-chef Slack channel through the injected
 * webhook client. Each of the four methods builds one message with the same channel, username and
 * footer, and only the attachment's title and text differ. The footer marks the build as live and
 * appends the stored profile's pkid, which is read at the moment each message is posted.
 */
package com.raldano.tmmmtchef.service

import com.raldano.tmmmtchef.db.getUserProfileFromDB
import dev.elnerel.slackapi.SlackWebhook
import dev.elnerel.slackapi.attachment
import dev.elnerel.slackapi.attachments
import dev.elnerel.slackapi.slackMessage

class SlackNotifier(
    private val slackClient: SlackWebhook
) {

    /**
     * orderId and error are nullable and placed straight into the text, so a missing value shows
     * up as the word null in the message.
     */
    fun notifyOrderAccepted(orderId: String?, error: String?) {
        slackClient.post(slackMessage {
            channel = "logs-android-chef"
            username = "Chef Monitor"
            attachments {
                attachment {
                    pretext = "#OrderId: $orderId"
                    title = "Received an order"
                    text = "Unable to accept the order,\n" +
                        "Error: $error"
                    // When no profile is stored, ?. yields null, so the footer ends in null
                    // instead of throwing.
                    footer = "live - Chef ${getUserProfileFromDB()?.pkid}"
                }
            }
        })
    }
    fun notifyOrderDeclined(orderId: String?, error: String?) {
        slackClient.post(slackMessage {
            channel = "logs-android-chef"
            username = "Chef Monitor"
            attachments {
                attachment {
                    pretext = "#OrderId: $orderId"
                    title = "Received an order"
                    text = "Unable to decline the order,\n" +
                        "Error: $error"
                    footer = "live - Chef ${getUserProfileFromDB()?.pkid}"
                }
            }
        })
    }

    /**
     * Takes no error parameter because it reports an order that was left unanswered until its
     * timer expired.
     */
    fun notifyOrderTimeout(orderId: String?) {
        slackClient.post(slackMessage {
            channel = "logs-android-chef"
            username = "Chef Monitor"
            attachments {
                attachment {
                    pretext = "#OrderId: $orderId"
                    title = "Received an order but Disqualified for timer expiry"
                    text = "The Chef did't accept/decline the received order"
                    footer = "live - Chef ${getUserProfileFromDB()?.pkid}"
                }
            }
        })
    }

    /**
     * Unlike the other methods, this one takes non-null orderId and error, so callers must supply
     * both.
     */
    fun notifyOrderContactFailed(orderId: String, error: String) {
        slackClient.post(slackMessage {
            channel = "logs-android-chef"
            username = "Chef Monitor"
            attachments {
                attachment {
                    pretext = "#OrderId: $orderId"
                    title = "Received an order"
                    text = "Received an order but unable to contact server(CREC-Chef Received),\n" +
                        "Error: $error"
                    footer = "live - Chef ${getUserProfileFromDB()?.pkid}"
                }
            }
        })
    }
}
