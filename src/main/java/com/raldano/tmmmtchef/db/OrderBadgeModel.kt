/*
 * One order's badge count and order id; no primary key declared.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject

open class OrderBadgeModel constructor(
    var orderCount: Int? = null,
    var orderId: String? = null
) : RealmObject()
