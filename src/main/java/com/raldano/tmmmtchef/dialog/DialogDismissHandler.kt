/*
 * A singleton function value of type (DialogInterface) -> Unit; invoking it delegates to
 * handleDismiss.
 */
package com.raldano.tmmmtchef.dialog

import android.content.DialogInterface

public object DialogDismissHandler : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = handleDismiss(dialog)
    private fun handleDismiss(dialog: DialogInterface) {}
}
