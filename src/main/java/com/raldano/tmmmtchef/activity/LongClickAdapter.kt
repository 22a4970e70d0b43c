/*
 * Adapts a Kotlin lambda to View.OnLongClickListener, returning the lambda's consumed flag.
 */
package com.raldano.tmmmtchef.activity

import android.view.View

private class LongClickAdapter(
    private val callback: (View) -> Boolean
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = callback(view)
}
