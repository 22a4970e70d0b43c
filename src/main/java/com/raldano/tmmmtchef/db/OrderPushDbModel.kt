/*
 * Stores an order push notification's fields as a Realm record. The empty primary constructor is
 * the no-argument constructor Realm needs, and the secondary one sets all fields at once.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class OrderPushDbModel(): RealmObject() {

    var orderId: String? = null
    var pushId: String? = null
    var alert: String? = null
    var userPkid: String? = null
    var type: String? = null
    var badge: String? = null
    /**
     * Since this key defaults to 1, saving with copyToRealmOrUpdate and no explicit key replaces
     * the same stored row.
     */
    @PrimaryKey
    var realmId: Int = 1


    constructor(
            orderId: String? = null,
            pushId: String? = null,
            alert: String? = null,
            userPkid: String? = null,
            type: String? = null,
            badge: String? = null,
            realmId: Int = 1
    ) : this() {
        this.orderId = orderId
        this.pushId = pushId
        this.alert = alert
        this.userPkid = userPkid
        this.type = type
        this.badge = badge
        this.realmId = realmId
    }
}
