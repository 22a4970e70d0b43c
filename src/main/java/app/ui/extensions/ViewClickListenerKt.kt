/*
 * Ties click handling to an ActionLock that is only checked and never taken here, so clicks made
 * while a locked request runs are dropped.
 */
package app.ui.extensions

import android.view.View

// Click listener that ignores clicks while the lock is held
inline fun <T : View> T.setOnClickListener(lock: ActionLock, crossinline onClick: (view: View) -> Unit) {
	setOnClickListener {
		if (!lock.isLocked())
			onClick.invoke(it)
	}
}
