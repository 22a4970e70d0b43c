/*
 * One cancel reason's _id, reasonEn and reasonAr strings; no primary key declared.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject

open class CancelReasonModel constructor(
    var _id: String? = null,
    var reasonEn: String? = null,
    var reasonAr: String? = null
) : RealmObject()
