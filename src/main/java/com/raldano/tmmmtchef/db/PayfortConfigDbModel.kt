/*
 * Stores two optional payment flags as a Realm record. With no primary key, each saved instance
 * becomes a separate row.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject

open class PayfortConfigDbModel(): RealmObject() {
    var isRecurring : Boolean? = false
    var isEnabled : Boolean? = false

    constructor(
        isRecurring : Boolean? = false,
        isEnabled : Boolean? = false
    ) :this(){
        this.isRecurring = isRecurring
        this.isEnabled = isEnabled
    }
}
