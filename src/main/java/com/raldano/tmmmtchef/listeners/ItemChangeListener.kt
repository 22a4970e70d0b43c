package com.raldano.tmmmtchef.listeners

/**
 * Reports a change at a list position, with the order's id.
 */
interface ItemChangeListener {
    fun onItemChanged(position: Int, orderId: String)
    fun onItemUpdated(position: Int, orderId: String)
}
