/*
 * Fragment helpers that reach through the host activity: getDrawableById returns null when the
 * fragment is detached, and supportFragmentManager fails when the activity is null or not a
 * FragmentActivity.
 */
package app.ui.extensions

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

fun Fragment.getDrawableById(resId: Int) : Drawable? {
    return this.activity?.let { it.getDrawableById(resId) }
}

fun Fragment.supportFragmentManager(): FragmentManager = (activity as FragmentActivity).supportFragmentManager

inline fun Fragment.popBackStack() = fragmentManager?.popBackStack()
