/*
 * Realm flag marking a call in progress; primary key defaults to 1.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CallStateDbModel constructor(
    var isCallOnProgress: Boolean = false,
    @PrimaryKey
    var realmId: Int = 1
) : RealmObject()
