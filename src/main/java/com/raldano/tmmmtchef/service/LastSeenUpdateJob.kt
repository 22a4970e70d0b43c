/*
 * Sends periodic last-seen updates to the server. schedule registers a periodic request under the
 * LAST_SEEN_UPDATE tag, LastSeenJobCreator turns that tag into this job, and each run calls
 * updateLastSeen.
 */
package com.raldano.tmmmtchef.service

import app.common.enums.Outcome
import app.ui.extensions.enqueue
import app.ui.extensions.getServiceClient
import app.ui.extensions.logDebug
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.raldano.tmmmtchef.model.ErrorResponse
import java.util.concurrent.TimeUnit

class LastSeenUpdateJob : Job() {
    override fun onRunJob(params: Params): Result {
        getServiceClient().updateLastSeen()
            .enqueue{ _: Any?, _: ErrorResponse?, outcome: Outcome ->
                when (outcome) {
                    Outcome.Success -> {
                        logDebug("LastSeen Updated")
                    }
                    Outcome.Failure -> {
                        logDebug("LastSeen update failed")
                    }
                    else -> {

                    }
                }
            }
        // SUCCESS is returned whatever outcome the callback receives, so a failed update is only
        // logged and simply waits for the next period.
        return Result.SUCCESS
    }

    /**
     * setUpdateCurrent(true) replaces any existing request with the same tag, so calling schedule
     * repeatedly still leaves a single periodic job.
     */
    companion object {
        // Every 30 minutes with a 5 minute flex window, only while connected
        fun schedule() {
            (JobRequest.Builder("LAST_SEEN_UPDATE")
                .setPeriodic(TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(5))
                .setUpdateCurrent(true)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build())
                .schedule()
        }
    }
}
