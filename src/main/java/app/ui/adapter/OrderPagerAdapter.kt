/*
 * Pages through a list of orders, creating one NewOrderFragment per order from its _id and its
 * position.
 */
package app.ui.adapter

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.neworder.NewOrderFragment
import com.raldano.tmmmtchef.model.OrderModel

class OrderPagerAdapter(
    context: Context,
    private var orderList: ArrayList<OrderModel>,
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getCount() = orderList.size

    override fun getItem(position: Int) =
        NewOrderFragment.newInstance(
            orderId = orderList[position]._id,
            position = position
        )

    /**
     * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so a changed
     * order list shows new fragments.
     */
    override fun getItemPosition(`object`: Any) = POSITION_NONE

}
