/*
 * Feeds push payloads through PushManager.deliverMessage and checks where each one lands. The
 * destinations are the stored last push, new-order records, notifications, banners, badge counts,
 * started activities and services, logging tags, server fields and the stored profile. One long
 * test runs the types in sequence on shared state, so later steps depend on earlier ones, ending
 * with forcelogout, which clears the profile. The push helper waits after each delivery before
 * anything is asserted.
 */
package app.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.activity.HomeActivity
import com.raldano.tmmmtchef.db.getBadgeFromDB
import com.raldano.tmmmtchef.db.getLoggingFromDB
import com.raldano.tmmmtchef.db.getNewOrdersFromDB
import com.raldano.tmmmtchef.db.getOrderPushFromDB
import com.raldano.tmmmtchef.db.getPushListenerFromDB
import com.raldano.tmmmtchef.db.getUnreadBannerFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.isOrderInQueue
import com.raldano.tmmmtchef.dialog.ChatSupportDialogActivity
import com.raldano.tmmmtchef.service.PingUpdateService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.manager.PushManager
import stubs.api.ApiStandIn

/** J13: each push type the app handles leads to its record, notification or screen; a new push token reaches the server. */
@RunWith(RobolectricTestRunner::class)
class PushRoutingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    /**
     * Wraps the JSON as the data field of a message and idles 1.5 s so its handling has run before
     * the caller asserts.
     */
    private fun push(json: String) {
        PushManager.deliverMessage(mapOf("data" to json))
        TestSupport.idle(1500)
    }

    /**
     * Every notification the shadow manager holds; callers use single() to require exactly one.
     */
    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun eachPushTypeReachesItsRecordNotificationOrScreen() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestSupport.idle()
        push("""{"type":"neworderreq","orderid":"K7QD","alert":"New order"}""")
        assertEquals("neworderreq", getOrderPushFromDB()!!.type)
        assertTrue(getNewOrdersFromDB().any { it.orderId == "K7QD" })
        // Home is paused and stopped before the order-status pushes, so they arrive while it is
        // not in the foreground.
        home.pause().stop()
        TestSupport.idle(1000)

        var shown = ""
        for (type in listOf("order_cancelled", "foodready", "truck_loaded", "orderended", "order_expired", "offline")) {
            push("""{"type":"$type","orderid":"M3XA","alert":"$type M3XA"}""")
            assertEquals(type, getOrderPushFromDB()!!.type)
            // offline leaves shown unchanged: after the order_expired push shown is "order_expired
            // M3XA", and after offline the one notification must still read that, so offline
            // records its type but posts no new text.
            if (type != "offline") shown = "$type M3XA"
            // single() also proves each push replaces the previous notification instead of adding
            // another.
            assertEquals(type, shown, notifications().single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        }

        push("""{"type":"promotion","title":"Eid","msg":"Eid offer","alert":"Eid offer"}""")
        assertEquals("Eid offer", getUnreadBannerFromDB()!!.msg)
        assertTrue(getPushListenerFromDB()!!.bannerReceived)

        push("""{"type":"chat","orderid":"M3XA","alert":"Hi"}""")
        push("""{"type":"chat","orderid":"M3XA","alert":"Hi again"}""")
        // Two chat pushes for the same order raise that order's badge count to 2.
        assertEquals(2, getBadgeFromDB()!!.orderCounts!!.first { it.orderId == "M3XA" }.orderCount)

        push("""{"type":"livechat","alert":"Support"}""")
        assertEquals(1, getBadgeFromDB()!!.supportCount)
        // Drains every recorded activity start, since earlier pushes may have started others; the
        // support chat screen only has to be among them.
        assertTrue(ChatSupportDialogActivity::class.java.name in generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList())

        push("""{"type":"proposalaccept_response","orderid":"B9TN","alert":"Accepted"}""")
        assertTrue(isOrderInQueue("B9TN"))

        push("""{"type":"WAKE_CONFIG","mode":"LOG"}""")
        // The LOG mode stores exactly these two tags, in this order.
        assertEquals(listOf("API_FAILURE", "NEW_ORDER_SCREEN"), getLoggingFromDB()!!.tags.toList())
        push("""{"type":"WAKE_CONFIG","mode":"PING"}""")
        assertTrue(PingUpdateService::class.java.name in generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList())

        push("""{"type":"CHECK_PUSH_FEEDBACK","feedbackUrl":"/api/v3/pushFeedback"}""")
        // Only checks that pushFeedbackAt is present and not JSON null; a missing field gives null
        // through ?., which also fails against false.
        assertEquals(false, ApiStandIn.user(5001).get("pushFeedbackAt")?.isJsonNull)

        // A new token must reach the server and be stored as the user's deviceId.
        PushManager.deliverToken("push-token-2")
        TestSupport.idle()
        assertEquals("push-token-2", ApiStandIn.user(5001).get("deviceId").asString)

        // Runs last because it clears the stored profile that every earlier step ran under.
        push("""{"type":"forcelogout"}""")
        assertNull(getUserProfileFromDB())
    }
}
