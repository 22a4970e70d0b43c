/*
 * Checks receipt printing from the current-orders tab, using a PrinterStandIn that records each
 * printed line. The first test prints one row from its print icon. It then accepts a new order,
 * delivers its accept push and refreshes, expecting that receipt once and nothing on a second
 * refresh. The second test shows that an accept push for an existing order prints nothing but is
 * marked printed. The third shows the print icons hidden until a printer is bound and the list is
 * reloaded.
 */
package app.printer

import android.view.View
import app.neworder.OrdersFragment
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getReceiptPrintedStatus
import com.raldano.tmmmtchef.activity.HomeActivity
import com.raldano.tmmmtchef.service.ApiModule
import woyou.aidlservice.jiuiv5.PrinterStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import push.manager.PushManager
import stubs.api.ApiStandIn

/** J20: receipts printed from a row's print icon and for orders queued by push; no printer, no print icon. */
@RunWith(RobolectricTestRunner::class)
class ReceiptTest {
    /**
     * JUnit creates a new test instance per test method, so recorded lines never carry over
     * between tests.
     */
    private val printer = PrinterStandIn()

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    /**
     * Binding is done inside each test rather than in setUp, so the no-printer test can start
     * without one.
     */
    private fun bindPrinter() = TestSupport.bindPrinter(printer)

    private fun currentOrders(home: HomeActivity) = home.supportFragmentManager.fragments.filterIsInstance<OrdersFragment>().first()

    /**
     * Re-reads the current fragment on each call and returns the row for the given order id from
     * its rv_orders list.
     */
    private fun rowOf(home: HomeActivity, id: String): View =
        TestSupport.orderRow(currentOrders(home).requireView().findViewById(R.id.rv_orders), id)

    @Test
    fun printIconAndQueuedOrdersPrintTheirReceipts() {
        bindPrinter()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        rowOf(home, "M3XA").findViewById<View>(R.id.uiViewPrintOrder).performClick()
        TestSupport.idle(500)
        // The message argument dumps every printed line, so a failure shows what was actually
        // printed.
        assertTrue(printer.lines().joinToString("\n"), printer.lines().any { it.contains("M3XA") })
        assertTrue(printer.lines().any { it.contains("Lamb Mandi") })
        // The receipt must end with the cut marker as its final line.
        assertEquals("[cut]", printer.lines().last())

        printer.clear()
        // A new order of three items is placed and accepted for user 5001, and its accept push
        // queues it; the receipt is checked only after a refresh reloads the list.
        val id = ApiStandIn.placeOrder("""{"customerName":"Sara","customerPhone":"0551112233","items":[{"product":"P105","quantity":3}]}""").get("_id").asString
        ApiModule.primaryApi.getOrderAccept("5001", id, "1").execute()
        PushManager.deliverMessage(mapOf("data" to """{"type":"proposalaccept_response","orderid":"$id","alert":"Accepted"}"""))
        TestSupport.idle(1000)
        currentOrders(home).onRefresh()
        TestSupport.idle(2000)
        assertTrue(printer.lines().joinToString("\n"), printer.lines().any { it.contains(id) } && printer.lines().any { it.contains("Laban") })
        printer.clear()
        currentOrders(home).onRefresh()
        TestSupport.idle(2000)
        // A second refresh prints nothing, so the queued order is printed once.
        assertEquals(emptyList<String>(), printer.lines())
    }

    @Test
    fun aQueuedOrderOlderThanFiveMinutesIsNotPrintedNorRetried() {
        bindPrinter()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        // M3XA already exists when its accept push arrives; per the test's name it counts as older
        // than five minutes, so nothing prints, yet its printed flag is set so later refreshes do
        // not retry it.
        PushManager.deliverMessage(mapOf("data" to """{"type":"proposalaccept_response","orderid":"M3XA","alert":"Accepted"}"""))
        TestSupport.idle(1000)
        currentOrders(home).onRefresh()
        TestSupport.idle(2000)
        assertEquals(emptyList<String>(), printer.lines())
        assertTrue(getReceiptPrintedStatus("M3XA"))
    }

    @Test
    fun withoutAPrinterTheRowHasNoPrintIcon() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        val row = rowOf(home, "M3XA")
        // With no printer bound, both the print click area and the printer image are GONE, not
        // merely hidden.
        assertEquals(View.GONE, row.findViewById<View>(R.id.uiViewPrintOrder).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.uiIvPrinter).visibility)

        // Once a printer connects, the reloaded rows show the print icon again.
        bindPrinter()
        currentOrders(home).onRefresh()
        TestSupport.idle(2000)
        assertEquals(View.VISIBLE, rowOf(home, "M3XA").findViewById<View>(R.id.uiViewPrintOrder).visibility)
    }
}
