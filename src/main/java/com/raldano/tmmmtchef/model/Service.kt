/*
 * Generic envelope holding a payload and a banner of one type, plus status and paging counts.
 */
package com.raldano.tmmmtchef.model

data class Service<T>(val data: T?, val status: String?, val reason: String?, val banner: T?, val total:Int? = 0, val page:Int? = 0, val count:Int? = 0)
