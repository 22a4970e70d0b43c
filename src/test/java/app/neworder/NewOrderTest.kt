/*
 * Drives HomeActivity against ApiStandIn through pushes and taps, each followed by
 * TestSupport.idle so queued work finishes before the assertions. A printer object bound in setUp
 * records what gets printed. The helpers cover the decline flow: confirming the alert, then
 * picking a reason from CancelDialog, where index 3 leads to a free-text MessageInputDialog in
 * these tests.
 */
package app.neworder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.activity.HomeActivity
import com.raldano.tmmmtchef.db.getJobRescheduleStateFromDB
import com.raldano.tmmmtchef.service.ApiModule
import com.raldano.tmmmtchef.service.NotificationToneService
import woyou.aidlservice.jiuiv5.PrinterStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import push.manager.PushManager
import stubs.api.ApiStandIn

/** J6: a new order pushed to the app shows on Home, rings, and is accepted (and printed). */
@RunWith(RobolectricTestRunner::class)
class NewOrderTest {
    private val printer = PrinterStandIn()

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
        // Bound before any activity starts, so accepted orders can print to it.
        TestSupport.bindPrinter(printer)
    }

    @Test
    fun newOrderArrivesAndIsAccepted() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle()
        val id = ApiStandIn.placeOrder("""{"customerName":"Sara","customerPhone":"0551112233",
            "items":[{"product":"P103","quantity":2},{"product":"P105","quantity":1}]}""").get("_id").asString
        // The push carries only the order id; the card's items have to come from the API.
        PushManager.deliverMessage(mapOf("data" to """{"type":"neworderreq","orderid":"$id","alert":"New order $id"}"""))
        TestSupport.idle(3000)

        val card = TestSupport.newOrderCard(home, id)!!.requireView()
        assertEquals(2, card.findViewById<RecyclerView>(R.id.uiRvOrderItems).adapter!!.itemCount)
        assertTrue(card.findViewById<TextView>(R.id.uiTvTimer).text.contains(":"))
        assertTrue(getJobRescheduleStateFromDB())
        // Drains every service start the application recorded and looks for the tone service among
        // them.
        assertTrue(NotificationToneService::class.java.name in
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.map { it.component?.className }.toList())

        PushManager.deliverMessage(mapOf("data" to """{"type":"proposalaccept_response","orderid":"$id","alert":"Print $id"}"""))
        TestSupport.idle(1000)
        TestSupport.newOrderCard(home, id)!!.requireView().findViewById<View>(R.id.uiCvAccept).performClick()
        TestSupport.idle(3000)

        // Only the last status event for this order is checked: accepting must end with CACC,
        // while the order itself reads ACC.
        assertEquals("CACC", ApiStandIn.statusEvents().last { it.asJsonObject["orderId"].asString == id }.asJsonObject["event"].asJsonObject["status"].asString)
        assertEquals("ACC", ApiModule.primaryApi.getOrderById(id).execute().body()!!.orderStatus)
        assertFalse(getJobRescheduleStateFromDB())
        assertEquals(null, TestSupport.newOrderCard(home, id))
        // The printed lines form the failure message, so a failure shows what was printed instead.
        assertTrue(printer.lines().joinToString("\n"), printer.lines().any { it.contains(id) })
    }

    private fun confirmDecline(home: HomeActivity, id: String) {
        TestSupport.newOrderCard(home, id)!!.requireView().findViewById<View>(R.id.uiCrdDecline).performClick()
        TestSupport.idle(500)
        // In the next line, -1 is DialogInterface.BUTTON_POSITIVE, and the casts cover both the
        // platform and the AppCompat AlertDialog.
        val alert = ShadowDialog.getLatestDialog()
        ((alert as? android.app.AlertDialog)?.getButton(-1) ?: (alert as androidx.appcompat.app.AlertDialog).getButton(-1)).performClick()
        TestSupport.idle(500)
    }

    private fun chooseReason(home: HomeActivity, index: Int) {
        val list = home.supportFragmentManager.findFragmentByTag("CancelDialog")!!.requireView().findViewById<RecyclerView>(R.id.choice_list)
        // The row must already be laid out, since findViewHolderForAdapterPosition returns null
        // for rows that are not.
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        TestSupport.idle(2000)
    }

    @Test
    fun newOrderIsDeclinedWithAReasonOrFreeText() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Placed without a push; the three seconds of idling below must bring it onto Home for the
        // later decline.
        val id = ApiStandIn.placeOrder("""{"customerName":"Sara","customerPhone":"0551112233","items":[{"product":"P103"}]}""").get("_id").asString
        TestSupport.idle(3000)

        // K7QD is expected as a card on Home once it has loaded, without any push.
        confirmDecline(home, "K7QD")
        chooseReason(home, 1)
        // Reason 1 rejects at once; the CDEC status event is looked for after more idling.
        assertEquals("REJ", ApiModule.primaryApi.getOrderById("K7QD").execute().body()!!.orderStatus)
        TestSupport.idle(2000)
        assertTrue(ApiStandIn.statusEvents().toString(), ApiStandIn.statusEvents().any { it.toString().contains("\"K7QD\"") && it.toString().contains("CDEC") })
        assertEquals(null, TestSupport.newOrderCard(home, "K7QD"))

        confirmDecline(home, id)
        // Reason 3 asks for free text, so exactly one MessageInputDialog must be open.
        chooseReason(home, 3)
        val inputs = home.supportFragmentManager.fragments.filterIsInstance<com.raldano.tmmmtchef.dialog.MessageInputDialog>()
        assertEquals(home.supportFragmentManager.fragments.toString(), 1, inputs.size)
        val input = inputs[0].requireView()
        input.findViewById<android.widget.EditText>(R.id.uiEtMessage).setText("Oven broken")
        input.findViewById<View>(R.id.uiTvSend).performClick()
        TestSupport.idle(2000)
        // The order is rejected only once the typed reason is sent.
        assertEquals("REJ", ApiModule.primaryApi.getOrderById(id).execute().body()!!.orderStatus)
    }

    @Test
    fun aFreeTextDialogRestoredByARotationIsClosed() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestSupport.idle(3000)
        confirmDecline(home.get(), "K7QD")
        chooseReason(home.get(), 3)
        // Rotation recreates HomeActivity, and the fragment manager would restore the open dialog
        // with it.
        val recreated = TestSupport.rotate(home).get()
        TestSupport.idle()
        // it could no longer deliver the text
        assertTrue(recreated.supportFragmentManager.fragments.none { it is com.raldano.tmmmtchef.dialog.MessageInputDialog })
    }

    @Test
    fun failedAndTimedOutOrdersAreReportedToSlack() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        // The order is cancelled without the card's knowledge, so the accept that follows fails.
        ApiStandIn.moveOrder("K7QD", "cancelled")
        TestSupport.newOrderCard(home, "K7QD")!!.requireView().findViewById<View>(R.id.uiCvAccept).performClick()
        TestSupport.idle(2000)
        assertTrue(ApiStandIn.slackMessages().toString(), ApiStandIn.slackMessages().any { it.toString().contains("#OrderId: K7QD") && it.toString().contains("Unable to accept") })

        val id = ApiStandIn.placeOrder("""{"customerName":"Sara","customerPhone":"0551112233","items":[{"product":"P103"}]}""").get("_id").asString
        PushManager.deliverMessage(mapOf("data" to """{"type":"neworderreq","orderid":"$id","alert":"New order"}"""))
        TestSupport.idle(3000)
        assertTrue(TestSupport.newOrderCard(home, id) != null)
        // Runs the main looper 310 seconds ahead so the new order's timer runs out; the card must
        // then be gone and the expiry reported.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(310))
        TestSupport.idle(2000)
        assertTrue(ApiStandIn.slackMessages().any { it.toString().contains("#OrderId: $id") && it.toString().contains("timer expiry") })
        assertEquals(null, TestSupport.newOrderCard(home, id))
    }
}
