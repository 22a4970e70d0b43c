/*
 * EditText helpers; showError marks and focuses the field, then returns false.
 */
package app.ui.extensions

import android.widget.EditText

inline fun EditText.isNotEmpty() = text.isNotEmpty()

fun EditText.showError(
  msg: String
): Boolean {

  error = msg
  requestFocus()
  return false
}
