/*
 * Holds one cart entry: product, quantity, cost, note, chosen options and meal, with payment type
 * and customer location.
 */
package com.raldano.tmmmtchef.model

data class AddItemToCartModel(
    val pkid:String?,
    val payType:String?,
    val custLon:String?,
    val custLat:String?,
    val restaurentCode:String?,
    val custAddr:String?,
    val quantity:Int?,
    val productCode:String?,
    val productCost:Double?,
    val productNote:String?,
    val option: MutableList<OptionModel>,
    val meal:MealModel?
) {
}
