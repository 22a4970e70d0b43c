/*
 * Cancels the wrapped Deferred when the lifecycle it observes sends ON_DESTROY, which ties the
 * coroutine's lifetime to that owner once the listener is added as an observer.
 */
package com.raldano.tmmmtchef.listeners

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Deferred

class CoroutineLifecycleListener(deferred: Deferred<*>) : LifecycleObserver {

    private val coroutine: Deferred<*> = deferred

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cancelCoroutine() {
        if (!coroutine.isCancelled) coroutine.cancel()
    }
}
