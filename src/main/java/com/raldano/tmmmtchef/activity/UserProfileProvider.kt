/*
 * Function object whose every call returns getUserProfileFromDB's current result, possibly null.
 */
package com.raldano.tmmmtchef.activity

import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.getUserProfileFromDB

object UserProfileProvider : () -> UserDbModel? {
    override fun invoke() = getUserProfileFromDB()
}
