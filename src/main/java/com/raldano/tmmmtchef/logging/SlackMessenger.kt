/*
 * Loads the logging settings from the database once, in init, and sends Slack messages through the
 * service client. callServiceToSendMessage starts the asynchronous send only if validateAttachment
 * allows it. That requires at least one attachment, logging enabled, the first attachment's footer
 * among the enabled tags, and settings updated within the last hour. Exceptions are printed, not
 * rethrown.
 */
package com.raldano.tmmmtchef.logging

import app.ui.extensions.executeAsync
import app.ui.extensions.getServiceClient
import com.raldano.tmmmtchef.db.LoggingDbModel
import com.raldano.tmmmtchef.db.getManagedLoggingFromDB

object SlackMessenger {
    private var loggingModel: LoggingDbModel? = null

    init {
        this.loggingModel = getManagedLoggingFromDB()
    }

    fun sendMessage(message: SlackMessageModel) {
    }

    fun sendMessage(title: String?, text: String?, footer: String?, tag: SlackTag?,
                    color: Color = Color.GREEN, ts: Long = System.currentTimeMillis().div(1000)) {
    }

    private fun callServiceToSendMessage(model: SlackModel) {
        try {
            model.validateAttachment(loggingModel) {
               getServiceClient().sendSlackMessage(model = model).executeAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    enum class Color(val color: String) {
        GREEN("#36a64f"),
        RED("#FF0000"),
        YELLOW("#FFFF00"),
        ORANGE("#FFA500")
    }
}
