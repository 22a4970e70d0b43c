/*
 * Realm-stored user profile of token, contact, notification and status fields, linking to a Wallet
 * and a RestaurantCode.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * userId is the primary key and defaults to 1; isAutoPrint defaults to true, but the other Boolean
 * fields default to null, not false.
 */
open class UserDbModel(

    @PrimaryKey var userId: Int = 1,
    var pkid: Long? = null,
    var token: String? = null,
    var wallet: Wallet? = null,
    var deviceARN: String? = null,
    var mobile: String? = null,
    var isQualified: Boolean? = null,
    var sessionId: String? = null,
    var isActivated: Boolean? = null,
    var notifySms: Boolean? = null,
    var countryCode: String? = null,
    var name: String? = null,
    var email: String? = null,
    var notifyEmail: Boolean? = null,
    var lang: String? = null,
    var isRequested: Boolean? = null,
    var username: String? = null,
    var subType: String? = null,
    var status: String? = null,
    var isAutoPrint : Boolean? = true,
    var restaurantCode: RestaurantCode? = null
) : RealmObject()
