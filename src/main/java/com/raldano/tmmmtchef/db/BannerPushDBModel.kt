/*
 * Realm record storing a banner push's text, link, image and alert fields, with isShown starting
 * false. Each instance defaults its primary key to a random UUID string.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class BannerPushDBModel constructor(
    var title: String? = null,
    var link: String? = null,
    var msg: String? = null,
    var img: String? = null,
    var imgFileName: String? = null,
    var type: String? = null,
    var alert: String? = null,
    var sound: String? = null,
    var badge: String? = null,
    var isShown: Boolean = false,
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()
) : RealmObject()
