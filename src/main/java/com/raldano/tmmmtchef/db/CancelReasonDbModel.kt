/*
 * Realm record holding a cancel-reason list and a lastUpdated value (0 initially); primary key
 * defaults to 1.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CancelReasonDbModel constructor(
    var lastUpdated: Long = 0,
    var reasons: RealmList<CancelReasonModel> = RealmList(),
    @PrimaryKey
    var id: Int = 1
) : RealmObject()
