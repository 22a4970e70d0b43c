/*
 * Realm-stored holder for a list of SnoozeDetailsDbModel records, keyed by realmId.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * realmId defaults to 1, so instances built with the default share one primary key.
 */
open class SnoozeDbModel(
    var snoozeList: RealmList<SnoozeDetailsDbModel> = RealmList(),
    @PrimaryKey var realmId: Int = 1
) : RealmObject()
