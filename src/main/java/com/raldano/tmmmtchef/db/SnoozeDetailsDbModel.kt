/*
 * Realm-stored snooze entry holding an order id, an ended flag and a timestamp.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject

/**
 * snoozedAt defaults to the current epoch milliseconds at construction.
 */
open class SnoozeDetailsDbModel(
    var orderId: String? = null,
    var isSnoozeEnded: Boolean = false,
    var snoozedAt: Long = System.currentTimeMillis()
) : RealmObject()
