/*
 * Realm record holding per-order badge counts and a support count; primary key defaults to 1.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BadgeModel constructor(
    var orderCounts: RealmList<OrderBadgeModel>? = null,
    var supportCount: Int? = null,
    @PrimaryKey
    var id: Int = 1
) : RealmObject()
