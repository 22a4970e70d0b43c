/*
 * Holds one Realm flag recording whether the product list was updated, kept in a single row by
 * default.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ProductListUpdateDbModel(): RealmObject() {
    var isUpdated: Boolean = false
    @PrimaryKey
    var realmId: Int = 1


    constructor(
        isUpdated : Boolean = false,
        realmId : Int = 1
    ) : this(){
        this.isUpdated = isUpdated
        this.realmId = realmId
    }
}
