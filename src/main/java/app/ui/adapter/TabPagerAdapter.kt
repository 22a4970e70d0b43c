/*
 * Drives a fixed three-page tab pager from a fragment list the caller supplies, giving each
 * position a title from string resources.
 */
package app.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.raldano.tmmmtchef.R

class TabPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val fragments: ArrayList<Fragment>
) :
    FragmentPagerAdapter(fm) {

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.resources.getString(R.string.tab_all_order)
            1 -> context.resources.getString(R.string.str_on_the_way)
            else -> context.resources.getString(R.string.tab_delivered_order)
        }
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Every position above 1 maps to fragments[2]. The list must therefore hold at least
            // three fragments, or this lookup throws.
            0 -> fragments[0]
            1 -> fragments[1]
            else -> fragments[2]
        }
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE marks every page as changed. A notifyDataSetChanged call then makes the
        // pager re-create its pages rather than keep them.
        return POSITION_NONE
    }
}
