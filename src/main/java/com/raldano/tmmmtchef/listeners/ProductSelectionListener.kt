/*
 * Callback contract for toggling a position's availability and for choosing a ProductsModelForSep.
 */
package com.raldano.tmmmtchef.listeners

import com.raldano.tmmmtchef.model.ProductsModelForSep

interface ProductSelectionListener {
    fun onItemToggled(position: Int,isAvailable:Boolean)
    fun onProductSelected(products: ProductsModelForSep)

}
