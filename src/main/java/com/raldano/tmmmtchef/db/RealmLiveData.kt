/*
 * Turns change callbacks on one Realm object into LiveData updates, then removes the callback and
 * closes the Realm on ON_DESTROY. The callback is registered only when realmObject is not null.
 */
package com.raldano.tmmmtchef.db

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent
import app.ui.extensions.logError
import io.realm.RealmChangeListener
import io.realm.RealmObject

/**
 * [LiveData] to listen on changes to a single [RealmObject]
 */
class RealmLiveData<T : RealmObject>(val realmObject: T?) : LiveData<T>(), LifecycleObserver {

    private val realmListener = object : RealmChangeListener<T> {
        override fun onChange(changed: T) {
            // Emits only while the object is still valid, so deleted objects or objects from a
            // closed Realm never reach observers.
            if (RealmObject.isValid(changed)) {
                setValue(changed)
            }
        }
    }

    init {
        realmObject?.addChangeListener(realmListener)
    }


    /**
     * Runs only after this instance has been added as an observer to a Lifecycle. The listener is
     * removed before the Realm is closed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun closeDb() {
        realmObject?.let {
            if (it.isValid) {
                it.removeChangeListener (realmListener)
                val realm = it.realm
                if (realm != null && !realm.isClosed) {
                    it.realm?.close()
                }
                logError("Live Data Destroyed : ${it.javaClass.simpleName}")
            }
        }
    }
}
