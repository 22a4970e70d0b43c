/*
 * Realm flag reSchedule, false by default; primary key defaults to 1.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class JobRescheduleDbModel constructor(
    var reSchedule: Boolean = false,
    @PrimaryKey
    var realmId: Int = 1
) : RealmObject()
