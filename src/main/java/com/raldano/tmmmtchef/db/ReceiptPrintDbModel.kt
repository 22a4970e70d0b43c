/*
 * Records per order whether its receipt was printed and when the record was last updated.
 */
package com.raldano.tmmmtchef.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ReceiptPrintDbModel(): RealmObject() {
    @PrimaryKey
    var orderId: String? = null
    var isReceiptPrinted: Boolean = false
    /**
     * The default is evaluated per construction, so each object gets the current epoch
     * milliseconds unless one is passed.
     */
    var lastUpdated : Long = System.currentTimeMillis()

    constructor(orderId: String? = null,
                isReceiptPrinted : Boolean = false,
                lastUpdated : Long = System.currentTimeMillis()
    ):this(){
        this.orderId = orderId
        this.isReceiptPrinted = isReceiptPrinted
        this.lastUpdated = lastUpdated
    }
}
