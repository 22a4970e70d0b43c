package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * App state model<br></br>
 * Backgrounded by default
 */
open class AppStateDbModel constructor(
    var isBackgrounded: Boolean? = true,
    @PrimaryKey
    var id: Int = 1
) : RealmObject()
