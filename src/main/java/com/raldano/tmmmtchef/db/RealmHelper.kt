/*
 * Small Realm helpers: each write opens the default instance, runs one transaction and closes the
 * instance through use, even when the transaction throws.
 */
package com.raldano.tmmmtchef.db

import io.realm.Realm
import io.realm.RealmObject

fun getDefaultRealm(): Realm = Realm.getDefaultInstance()

fun saveAndUpdateToDB(realmObject: RealmObject) {
    getDefaultRealm().use { realm -> realm.executeTransaction { it.insertOrUpdate(realmObject) } }
}

fun deleteItemFromDB(realmObject: RealmObject) {
    getDefaultRealm().use { realm -> realm.executeTransaction { realmObject.deleteFromRealm() } }
}

inline fun <reified T : RealmObject> transactionOnFirstItem(crossinline update: T.() -> Unit) {
    // Updates only the first stored object of type T; with none stored it does nothing.
    getDefaultRealm().use { realm -> realm.executeTransaction { it.where(T::class.java).findFirst()?.update() } }
}

fun safeClose(realmObject: RealmObject?) {
    // A null or invalid object is skipped; otherwise the object's own Realm is closed.
    realmObject?.takeIf { it.isValid }?.apply {
        removeAllChangeListeners()
        realm?.takeIf { !it.isClosed }?.close()
    }
}

fun deleteAllObjectsFromDB() {
    getDefaultRealm().use { realm -> realm.executeTransaction { it.deleteAll() } }
}
