/*
 * Three nullable values, held by RamadanModel as its ramdanTiming field.
 */
package com.raldano.tmmmtchef.model

data class RamadanTimingModel(val updated : Boolean?,
                              val verified:Boolean?,
                              val verifiedBy:String?)
