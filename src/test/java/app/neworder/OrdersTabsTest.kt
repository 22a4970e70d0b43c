package app.neworder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.getCurrentUserId
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.activity.HomeActivity
import com.raldano.tmmmtchef.activity.TrackingActivity
import com.raldano.tmmmtchef.dialog.OrderDetailsDialog
import com.raldano.tmmmtchef.service.ApiModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStandIn

/** J10: the current-order tabs: mark ready, open tracking, open the order details. */
@RunWith(RobolectricTestRunner::class)
class OrdersTabsTest {
    /**
     * Runs before each test, so every test starts with the API up and a user logged in.
     */
    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    @Test
    fun markReadyTrackAndOpenDetails() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        // first() throws if HomeActivity attached no OrdersFragment, so a missing tab fails here
        // rather than at a later lookup.
        val current = home.supportFragmentManager.fragments.filterIsInstance<OrdersFragment>().first()
        val list = current.requireView().findViewById<RecyclerView>(R.id.rv_orders)

        val row = TestSupport.orderRow(list, "M3XA")
        // Before anything is marked, the M3XA row shows one item view and its action label reads
        // as the ready text.
        assertEquals(1, row.findViewById<LinearLayout>(R.id.uiLlOrderItems).childCount)
        assertEquals(home.getString(R.string.btn_ready), row.findViewById<TextView>(R.id.uiTvTrack).text)
        // The actions card on an unready order marks it ready; the next checks read the order back
        // from the server and the last status event, so both the record and the event are proven.
        row.findViewById<View>(R.id.uiCvActions).performClick()
        TestSupport.idle(3000)
        assertEquals("RDY", ApiModule.primaryApi.getOrderById("M3XA").execute().body()!!.productStatus)
        assertEquals("CRDY", ApiStandIn.statusEvents().last().asJsonObject["event"].asJsonObject["status"].asString)

        // The row is looked up again rather than reused, so the checks see the row as bound after
        // the status change.
        val ready = TestSupport.orderRow(list, "M3XA")
        assertEquals(home.getString(R.string.track), ready.findViewById<TextView>(R.id.uiTvTrack).text)
        // On a ready order the same card now starts TrackingActivity, passing the order id under
        // key.order.model.
        ready.findViewById<View>(R.id.uiCvActions).performClick()
        val tracking = shadowOf(home).nextStartedActivity
        assertEquals(TrackingActivity::class.java.name, tracking.component!!.className)
        assertEquals("M3XA", tracking.getStringExtra("key.order.model"))

        // A click on the row itself, not its actions card, opens the details dialog, which is
        // found by its tag.
        ready.performClick()
        TestSupport.idle(1000)
        assertNotNull(home.supportFragmentManager.findFragmentByTag(OrderDetailsDialog.TAG))

        // The dispatched tab's list uses the recyclerView id; its actions card starts an activity
        // carrying B9TN.
        val dispatched = home.supportFragmentManager.fragments.filterIsInstance<OutForDeliveryFragment>().first()
        TestSupport.orderRow(dispatched.requireView().findViewById(R.id.recyclerView), "B9TN").findViewById<View>(R.id.uiCvActions).performClick()
        assertEquals("B9TN", shadowOf(home).nextStartedActivity.getStringExtra("key.order.model"))
    }

    @Test
    fun emptyListsShowTheNoOrdersViewOnlyWhenNothingIsListed() {
        // Nine more orders are placed and accepted before HomeActivity opens, so the current tab
        // loads a list with many rows.
        repeat(9) {
            val id = ApiStandIn.placeOrder("""{"customerName":"Sara","customerPhone":"0551112233","items":[{"product":"P103"}]}""").get("_id").asString
            ApiModule.primaryApi.getOrderAccept(getCurrentUserId(), id, "1").execute()
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        val current = home.supportFragmentManager.fragments.filterIsInstance<OrdersFragment>().first()
        val list = current.requireView().findViewById<RecyclerView>(R.id.rv_orders)
        // Looking up M3XA confirms the list is populated before the empty-view check.
        TestSupport.orderRow(list, "M3XA")
        TestSupport.idle(2000)
        assertEquals(View.GONE, current.requireView().findViewById<View>(R.id.uiGroupNoOrders).visibility)

        // A new list for the CAN status is added to the search frame; commitNow runs the
        // transaction at once, so the fragment is attached before its view is read.
        val cancelled = OrderListFragment.newInstance("CAN")
        home.supportFragmentManager.beginTransaction().add(R.id.uiFlSearchFragment, cancelled).commitNow()
        TestSupport.idle(2000)
        assertEquals(View.VISIBLE, cancelled.requireView().findViewById<View>(R.id.emptyGroup).visibility)
    }
}
