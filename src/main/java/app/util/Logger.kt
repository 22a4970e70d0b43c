package app.util

import android.util.Log

/**
 * [Logger] a thin wrapper around [Log] to show some logging messages, it is enableable via [Logger.setEnabled].
 */
object Logger {
    private const val DEFAULT_TAG = "PushService_log"
    /**
     * Off by default, so nothing is logged until setEnabled(true) is called.
     */
    private var enabled = false

    fun log(message: String) {
        if (enabled)
            Log.d(DEFAULT_TAG, message)
    }

    fun logWithTag(tag: String, message: String) {
        if (enabled)
            Log.d(tag, message)
    }

    fun setEnabled(enabled: Boolean) {
        Logger.enabled = enabled
    }
}
