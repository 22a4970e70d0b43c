/*
 * Callback contract for reporting that a list position was selected or removed.
 */
package com.raldano.tmmmtchef.listeners

interface ItemQuantityListener {

    fun onPositionSelected(position: Int)
    fun onPositionRemoved(position: Int)

}
