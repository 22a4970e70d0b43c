/*
 * Gives all three callbacks empty default bodies, so an object expression can override just the
 * one it needs.
 */
package app.player

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager listener whose callbacks default to nothing, so callers override only what they use.
 */
interface PageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
