/*
 * Debounces work onto the main thread: each call discards the previous call's pending task, so
 * only the last call made within the delay runs its block, which is posted through a main-looper
 * Handler.
 */
package app.ui.extensions

import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask

class DelayedRunner {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var timer = Timer()


    fun debounce(delay: Long = 300, block: () -> Unit) {
        // A cancelled Timer cannot schedule again, so each call needs a fresh one.
        timer.cancel()
        timer = Timer()
        val current = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                current.cancel()
                mainHandler.post(object : Runnable {
                    override fun run() {
                        block.invoke()
                    }
                })
            }
        }, delay)
    }
}
