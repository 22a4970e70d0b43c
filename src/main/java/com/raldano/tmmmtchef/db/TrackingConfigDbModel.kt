/*
 * Realm-stored provider name with a nullable isEnabled flag that defaults to false.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject

open class TrackingConfigDbModel (
    var provider: String? = null,
    var isEnabled: Boolean? = false
): RealmObject()
