/*
 * Realm-stored settings of three page strings and an isEnabled flag that defaults to false.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject

open class SadadConfigDbModel(
    var landingPage: String? = null,
    var successPage: String? = null,
    var errorPage: String? = null,
    var isEnabled: Boolean? = false,
    ) : RealmObject()
