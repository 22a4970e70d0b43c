/*
 * Handles push callbacks. A new token is logged and is uploaded through updateDeviceId only when a
 * user profile is stored. An incoming message has its data and error extras logged and is then
 * passed to PushHandler with the application context. Upload outcomes are only logged, so a failed
 * upload is not retried here.
 */
package com.raldano.tmmmtchef.service

import android.content.Context
import android.content.Intent
import app.common.enums.Outcome
import app.push.PushHandler
import app.ui.extensions.enqueue
import app.ui.extensions.getServiceClient
import app.ui.extensions.logDebug
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.Service
import push.callback.PushReceiver

class FcmService : PushReceiver{

    private fun uploadToken(token: String) {
        getServiceClient().updateDeviceId(token)
            .enqueue { service: Service<*>?, response: ErrorResponse?, outcome: Outcome ->
                when (outcome) {
                    Outcome.Success -> {
                        // On success a log line is written only when a body came back, so a
                        // success with a null body logs nothing.
                        if (service != null) {
                            logDebug("FCM Id updated: status - " + service.status)
                        }
                    }
                    Outcome.Failure -> {
                        logDebug("FCM Id update failed: " + response?.errorCode)
                    }
                    else -> {}
                }

            }
    }

    override fun onToken(context: Context, token: String) {
        logDebug("FCM Token: $token")
        getUserProfileFromDB()?.let{
            uploadToken(token)
        }
    }

    override fun onMessage(context: Context, message: Intent) {
        val data = message.getStringExtra("data")
        logDebug("data: $data")
        val error = message.getStringExtra("error")
        logDebug("error: $error")
        PushHandler.onPushReceived(context.applicationContext, message)
    }
}
