/*
 * Immutable record of ten values, eight of them nullable; savedCards and ramdanTiming are
 * non-null, so callers must always supply both.
 */
package com.raldano.tmmmtchef.model

/**
 * savedCards is a mutable ArrayList, and copy() is shallow, so copies share one list.
 */
data class RamadanModel(val name:String?,
                        val username:String?,
                        val email:String?,
                        val mobile:String?,
                        val countryCode:String?,
                        val status:String?,
                        val notifySms: Boolean?,
                        val notifyEmail:Boolean?,
                        val savedCards:ArrayList<String>,
                        val ramdanTiming:RamadanTimingModel)
