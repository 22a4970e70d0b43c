package com.raldano.tmmmtchef.listeners

/**
 * Reports a change at a list position, with one extra string.
 */
interface ItemChangeListener {
    fun onItemChanged(position: Int, extra: String)
    fun onItemUpdated(position: Int, extra1: String)
}
