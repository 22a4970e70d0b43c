/*
 * A shared DialogInterface click listener whose onClick ignores the dialog and the button index.
 */
package com.raldano.tmmmtchef.dialog

import android.content.DialogInterface

public object DialogNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
