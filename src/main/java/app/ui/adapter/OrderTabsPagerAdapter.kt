/*
 * Provides three history tabs, each an OrderHistoryFragment built from its key and the shared
 * status filter, titled from the title list at the same position.
 */
package app.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.neworder.OrderHistoryFragment

class OrderTabsPagerAdapter(
    manager: FragmentManager,
    private val mFragmentTitleList: ArrayList<String>
) : FragmentStatePagerAdapter(manager) {


    private val keys = arrayListOf(
        "CHEF_ALL",
        "CHEF_DELIVERED",
        "CHEF_REJECTED"
    )



    private var statusFilter: String? = null
    override fun getCount() = keys.size


    override fun getPageTitle(position: Int) = mFragmentTitleList[position]


    override fun getItem(position: Int) = OrderHistoryFragment.newInstance(keys[position], statusFilter)


    /**
     * Returning POSITION_NONE recreates the tabs on each notify, so they pick up the current
     * filter.
     */
    override fun getItemPosition(`object`: Any) = PagerAdapter.POSITION_NONE


    fun clearStatusFilter() {
        statusFilter = null
        notifyDataSetChanged()
    }


    fun setStatusFilter(filter: String?) {
        // This first notifies with the filter cleared, then notifies again with the new one.
        clearStatusFilter()
        statusFilter = filter
        notifyDataSetChanged()
    }

    /**
     * Changes the list given at construction in place and does not notify the pager.
     */
    fun setTitles(titleList: ArrayList<String>) {
        mFragmentTitleList.clear()
        mFragmentTitleList.addAll(titleList)
    }
}
