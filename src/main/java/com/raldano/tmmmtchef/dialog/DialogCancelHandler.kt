/*
 * A singleton function value of type (DialogInterface) -> Unit; invoking it delegates to
 * handleCancel.
 */
package com.raldano.tmmmtchef.dialog

import android.content.DialogInterface

public object DialogCancelHandler : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = handleCancel(dialog)
    private fun handleCancel(dialog: DialogInterface) {}
}
