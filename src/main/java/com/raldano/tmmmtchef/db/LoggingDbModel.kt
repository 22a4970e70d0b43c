/*
 * Logging settings record: enabled flag, tag list and lastUpdated, defaulting to off, empty and 0.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LoggingDbModel constructor(
    var isEnabled: Boolean = false,
    var tags: RealmList<String> = RealmList(),
    var lastUpdated: Long = 0,
    @PrimaryKey
    var id: Int = 1
) : RealmObject()
