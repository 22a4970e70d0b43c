/*
 * Calls getOrderPushFromDB and discards the result, then opens HomeActivity and finishes itself so
 * it stays out of the back stack.
 */
package com.raldano.tmmmtchef.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.raldano.tmmmtchef.db.getOrderPushFromDB

class RouterActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getOrderPushFromDB()
        val intent = Intent(this,HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

}
