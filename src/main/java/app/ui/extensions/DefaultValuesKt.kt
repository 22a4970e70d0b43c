/*
 * Replaces a null Double, Boolean or String with the given default, or with zero, false or empty
 * when no default is given.
 */
package app.ui.extensions

fun Double?.doubleOrDefault(defaultValue: Double = 0.0) = this ?: defaultValue
fun Boolean?.booleanOrDefault(defaultValue: Boolean = false) = this ?: defaultValue
fun String?.stringOrDefault(default: String = "") = this ?: default
