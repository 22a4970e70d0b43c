package com.raldano.tmmmtchef.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.neworder.OrderHistoryFragment
import com.google.android.material.tabs.TabLayout
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.service.ApiModule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.api.ApiStandIn
import java.util.Calendar

/** J12: order history from the drawer: tabs with counts, paging, the date filter. */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryTest {
    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    /**
     * Reads each tab's visible title, so both the labels and their counts are asserted at once.
     */
    private fun titles(history: OrderHistoryActivity) = history.findViewById<TabLayout>(R.id.uiTabLayout).let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }

    @Test
    fun historyTabsCountPageAndFilterByDate() {
        repeat(30) {
            val id = ApiStandIn.placeOrder("""{"customerName":"Sara","customerPhone":"0551112233","items":[{"product":"P103"}]}""").get("_id").asString
            ApiModule.primaryApi.getOrderAccept("5001", id, "0", "CR1").execute()
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onNavigationItemSelected(RoboMenuItem(R.id.nav_orderHistory))
        // The history screen is built from the intent the drawer item started, not from a fresh
        // intent.
        val history = Robolectric.buildActivity(OrderHistoryActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The count requests for every tab must finish before the titles are read.
        TestSupport.idle(3000)
        assertEquals(listOf("All (35)", "Delivered (1)", "Rejected (31)"), titles(history))

        // The All fragment is found by its `key.order.status` argument, CHEF_ALL, because the
        // pager holds one fragment per tab.
        val all = history.supportFragmentManager.fragments.filterIsInstance<OrderHistoryFragment>()
            .first { it.arguments?.getString("key.order.status") == "CHEF_ALL" }
        val list = all.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Without a measured and laid-out size the RecyclerView creates no rows, and scrolling
        // cannot reach the end of the list.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val firstPage = list.adapter!!.itemCount
        list.scrollToPosition(firstPage - 1)
        // The small extra scroll after reaching the last row produces the scroll event that
        // triggers the next page.
        list.scrollBy(0, 10)
        TestSupport.idle(2000)
        // There are 26 rows before paging and 36 after, so the next page adds ten.
        assertEquals(listOf(26, 36), listOf(firstPage, list.adapter!!.itemCount))

        history.findViewById<View>(R.id.uiIvFilter).performClick()
        TestSupport.inTimeZone("Asia/Riyadh") { // east of UTC: the bounds are local days as UTC instants
            // No orders exist on that early day, so every tab drops to zero.
            val longAgo = Calendar.getInstance().apply { set(2020, 0, 1) }
            TestSupport.pickDay(history, R.id.uiEtFromDate, longAgo)
            TestSupport.pickDay(history, R.id.uiEtToDate, longAgo)
            assertEquals(listOf("All (0)", "Delivered (0)", "Rejected (0)"), titles(history))

            // Yesterday to today: the last day picked holds every order (the oldest is 5 hours old).
            TestSupport.pickDay(history, R.id.uiEtFromDate, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) })
            // Widening the range back to today restores the full counts, showing that the filter
            // narrows results and does not drop them for good.
            TestSupport.pickDay(history, R.id.uiEtToDate, Calendar.getInstance())
            assertEquals(listOf("All (35)", "Delivered (1)", "Rejected (31)"), titles(history))
        }
    }
}
