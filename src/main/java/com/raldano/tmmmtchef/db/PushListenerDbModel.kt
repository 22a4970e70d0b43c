/*
 * Holds two flags recording whether a banner push and an announcement push were received, as a
 * Realm record.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PushListenerDbModel() : RealmObject()  {
    @PrimaryKey
    var id: Int = 1
    var bannerReceived: Boolean = false
    var announcementReceived: Boolean = false

    /**
     * The parameter order differs from the field order, so a positional first argument sets
     * announcementReceived, not id.
     */
    constructor(announcementReceived: Boolean = false,bannerReceived: Boolean = false,id: Int = 1):this(){
        this.id = id
        this.bannerReceived = bannerReceived
        this.announcementReceived = announcementReceived

    }
}
