/*
 * Holds a volatile flag that blocks repeated actions: tryLock claims it only when it is free, and
 * lockFor claims it, then posts an unlock after the delay.
 */
package app.ui.extensions

import android.os.Handler

class ActionLock {
    @Volatile
    private var locked: Boolean = false

    fun isLocked(): Boolean {
        return locked
    }

    fun isUnlocked(): Boolean {
        return !locked
    }

    fun tryLock(): Boolean {
        if (!locked) {
            locked = true
            return true
        }

        return false
    }

    fun lockFor(delay: Long) {
        tryLock()

        Handler().postDelayed({
            unlock()
        }, delay)
    }

    fun unlock() {
        locked = false
    }
}
