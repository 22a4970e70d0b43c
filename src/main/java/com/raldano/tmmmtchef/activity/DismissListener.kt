/*
 * Function object taking a DialogInterface, for dialog callbacks, that forwards the dialog to a
 * private handler.
 */
package com.raldano.tmmmtchef.activity

import android.content.DialogInterface

object DismissListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.apply { DismissListener.handleDialogClick(dialog) }
    }

    private fun handleDialogClick(dialog: DialogInterface) {}
}
