/*
 * Realm-stored object holding three nullable strings: _id, name and arName.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject

open class RestaurantCode(
    var _id: String? = null,
    var name: String? = null,
    var arName: String? = null
) : RealmObject()
