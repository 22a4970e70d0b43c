/*
 * Realm-stored wallet with one nullable Double balance, linked from UserDbModel.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject

open class Wallet(
    var balance: Double? = null
) : RealmObject()
