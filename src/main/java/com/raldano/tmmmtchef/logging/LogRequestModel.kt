/*
 * A plain holder for a wake flag, an enabled flag and tag names, all of them nullable.
 */
package com.raldano.tmmmtchef.logging

class LogRequestModel(
    val doWake: Boolean?,
    val isEnabled: Boolean?,
    val tags: List<String>?
)
