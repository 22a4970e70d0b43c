/*
 * Creates a LastSeenUpdateJob for the LAST_SEEN_UPDATE tag and returns null for any other tag.
 */
package com.raldano.tmmmtchef.service

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class LastSeenJobCreator : JobCreator{
    override fun create(tag: String): Job? =
        when (tag) {
            "LAST_SEEN_UPDATE" -> LastSeenUpdateJob()
            else -> null
        }
}
