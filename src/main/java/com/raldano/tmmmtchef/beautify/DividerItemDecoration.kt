/*
 * Draws a drawable divider under each attached RecyclerView child except the last, spanning the
 * list width minus padding and the left and right insets, which are passed through dpToPx.
 */
package com.raldano.tmmmtchef.beautify

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.dpToPx

class DividerItemDecoration(
    private val divider: Drawable?,
    private val leftInset: Int = 0,
    private val rightInset: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // early out
        if (null == divider) {
            return
        }
        val left = parent.paddingLeft + dpToPx(leftInset)
        val right = parent.width - parent.paddingRight - dpToPx(rightInset)
        // Iterating to childCount - 1 skips the last child, and with zero or one child the range
        // is empty.
        val childCount = parent.childCount
        (0 until childCount - 1).forEach { i ->
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // With a child bottom of 200, a bottom margin of 8 and an intrinsic height of 2, the
            // divider covers 208 to 210.
            val top: Int = child.bottom + params.bottomMargin
            val bottom: Int = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
