/*
 * Function object whose every call returns getBadgeFromDB's current result, possibly null.
 */
package com.raldano.tmmmtchef.activity

import com.raldano.tmmmtchef.db.BadgeModel
import com.raldano.tmmmtchef.db.getBadgeFromDB

object BadgeProvider : () -> BadgeModel? {
    override fun invoke() = getBadgeFromDB()
}
