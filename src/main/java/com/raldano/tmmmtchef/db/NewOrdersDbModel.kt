package com.raldano.tmmmtchef.db

import io.realm.RealmObject

/**
 * Used to identify new orders' notifications.
 */
open class NewOrdersDbModel constructor(
    var orderId: String? = null
) : RealmObject()
