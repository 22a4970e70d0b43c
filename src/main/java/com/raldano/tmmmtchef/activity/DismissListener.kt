package com.raldano.tmmmtchef.activity

import android.content.DialogInterface

/**
 * Can be passed where a (DialogInterface) -> Unit is expected. Invoking it runs an empty handler
 * and leaves the dialog untouched.
 */
object DismissListener : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        p1.apply { DismissListener.handleDialogClick(p1) }
    }

    private fun handleDialogClick(p1: DialogInterface) {}
}
