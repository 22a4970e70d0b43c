// Stand-in for Anko's (org.jetbrains.anko:anko-commons) doAsync {}, doAsyncResult {} and
// uiThread {}, written from the app's calls. Anko is not served here. The task runs on a
// background executor; uiThread posts to the main looper while the receiver is still alive.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs f with the receiver on the main thread; false (and nothing runs) once the receiver is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}

/**
 * An exception from the task stays in the returned Future in this stub, unlike Anko's doAsync,
 * which hands it to a handler that prints it by default.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = doAsyncResult(task)

fun <T, R> T.doAsyncResult(task: AnkoAsyncContext<T>.() -> R): Future<R> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<R> { context.task() }
}
