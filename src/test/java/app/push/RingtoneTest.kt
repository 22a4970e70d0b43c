/*
 * Exercises the new-order tone: NotificationToneService plays a MediaPlayer while new orders wait,
 * pauses for calls and snoozes, and stops once no order is left. Pushes only request the service,
 * because Robolectric records start requests without running them. startedToneService therefore
 * starts the last requested instance by hand through a ServiceController. Every created player is
 * collected, so tone is always the newest one. tearDown stops each ringing order and destroys the
 * service, then requires the OrderStatusTimer poll threads to have ended.
 */
package app.push

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import app.ui.extensions.scheduleSnooze
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.activity.HomeActivity
import com.raldano.tmmmtchef.db.getJobRescheduleStateFromDB
import com.raldano.tmmmtchef.db.getNewOrdersFromDB
import com.raldano.tmmmtchef.db.saveCallStateToDB
import com.raldano.tmmmtchef.service.NotificationToneService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import push.manager.PushManager
import stubs.api.ApiStandIn

/** J8 snooze one order's tone, J9 the tone rings while new orders wait. */
@RunWith(RobolectricTestRunner::class)
class RingtoneTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the create listener in setUp; players from earlier service starts stay in the
     * list.
     */
    private val players = ArrayList<MediaPlayer>()
    /**
     * Always the latest player created; reading it before any exists throws from last().
     */
    private val tone get() = players.last()
    /**
     * Kept so tearDown can destroy whichever service a test started; null when none was started or
     * a test already destroyed it.
     */
    private var service: ServiceController<NotificationToneService>? = null

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
        // the device plays the tone file as a one-second sound
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Each MediaPlayer the code creates is recorded here, which is how the tests reach the
        // service's player.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    /**
     * The app's own stop path: every new order handled clears the flag, and the service stops
     * itself and its 10 s poll, so no poll thread outlives the test.
     */
    @After
    fun tearDown() {
        getNewOrdersFromDB().forEach { RingtoneController.stopRingtone(it.orderId) }
        RingtoneController.stopRingtone(null)
        TestSupport.idle(200)
        service?.destroy()
        // Poll threads are found by name; each join waits up to 2 s, and the assert fails the test
        // if any is still alive.
        val polls = Thread.getAllStackTraces().keys.filter { it.name == "OrderStatusTimer" }
        polls.forEach { it.join(2000) }
        assertTrue(polls.none { it.isAlive })
    }

    /** The tone service the app asked for, started as the system starts it. */
    private fun startedToneService(): NotificationToneService {
        // Drains every recorded start and keeps the last one for the tone service, so earlier
        // requests are not picked; last() throws if none was recorded.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .last { it.component?.className == NotificationToneService::class.java.name }
        // startCommand(0, 1) delivers flags 0 and start id 1, as a first start by the system
        // would.
        service = Robolectric.buildService(NotificationToneService::class.java, started).create().startCommand(0, 1)
        TestSupport.idle(200)
        return service!!.get()
    }

    private fun newOrderPush(id: String) {
        PushManager.deliverMessage(mapOf("data" to """{"type":"neworderreq","orderid":"$id","alert":"New order $id"}"""))
        TestSupport.idle(1500)
    }

    @Test
    fun toneRingsWhileNewOrderWaitsPausesForCallsAndStopsWhenHandled() {
        newOrderPush("K7QD")
        val toneService = startedToneService()
        assertTrue(tone.isPlaying)

        // The stored call state alone pauses the tone, and clearing it resumes the tone with no
        // other event.
        saveCallStateToDB(true)
        TestSupport.idle(200)
        assertFalse(tone.isPlaying)
        saveCallStateToDB(false)
        TestSupport.idle(200)
        assertTrue(tone.isPlaying)

        // the customer cancels; the service's 10 s poll finds the order no longer new
        ApiStandIn.moveOrder("K7QD", "cancelled")
        // Idles up to 25 s, enough for more than two 10 s polls, until the reschedule flag is
        // cleared.
        TestSupport.idleUntil(25_000) { !getJobRescheduleStateFromDB() }
        TestSupport.idle(200)
        assertFalse(getJobRescheduleStateFromDB())
        // The service stopped itself and released its player, shown by the END state, rather than
        // being destroyed by the test.
        assertTrue(shadowOf(toneService).isStoppedBySelf)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).state)
    }

    @Test
    fun theSystemDestroyingTheRingingServiceStopsItsToneAndPoll() {
        newOrderPush("K7QD")
        startedToneService()
        assertTrue(tone.isPlaying)
        // destroy runs onDestroy as the system would; setting service to null keeps tearDown from
        // destroying it a second time.
        service!!.destroy()
        service = null
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).state)
        val polls = Thread.getAllStackTraces().keys.filter { it.name == "OrderStatusTimer" }
        polls.forEach { it.join(2000) }
        assertTrue(polls.none { it.isAlive })
    }

    @Test
    fun snoozeFromTheCardPausesTheToneForThatOrderUntilItEnds() {
        newOrderPush("K7QD")
        // Draining the push's request here makes startedToneService pick up Home's request
        // instead.
        generateSequence { shadowOf(app).nextStartedService }.count() // the push's start
        // Home, opened while the order waits, asks for the tone service again
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle()
        startedToneService()
        assertTrue(tone.isPlaying)
        val card = TestSupport.newOrderCard(home, "K7QD")!!.requireView()
        val clock = card.findViewById<View>(R.id.uiIvSnoozeClock)
        assertEquals(View.VISIBLE, clock.visibility)

        clock.performClick()
        TestSupport.idle(200)
        assertFalse(tone.isPlaying)
        // Once snoozed, the clock is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, clock.visibility)

        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        // The snooze alarm must trigger between 25 000 and 30 000 ms after now.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 25_000..30_000)
        // Firing the alarm's PendingIntent by hand ends the snooze, and the tone plays again.
        alarm.operation!!.send()
        TestSupport.idle(200)
        assertTrue(tone.isPlaying)
    }

    @Test
    fun toneStartRules() {
        // a call already in progress: the tone is set up but held
        saveCallStateToDB(true)
        newOrderPush("K7QD")
        startedToneService()
        assertFalse(tone.isPlaying)
        saveCallStateToDB(false)
        TestSupport.idle(200)
        assertTrue(tone.isPlaying)

        // the restart receiver restarts the tone only on a package restart while orders still ring
        // (Robolectric registers the manifest's receiver by its action alone, so the intents carry no package data)
        val restarted = Intent(Intent.ACTION_PACKAGE_RESTARTED)
        // PACKAGE_REPLACED is ignored, so no service start is recorded.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REPLACED))
        TestSupport.idle(200)
        assertNull(shadowOf(app).nextStartedService)
        app.sendBroadcast(restarted)
        TestSupport.idle(200)
        assertEquals(NotificationToneService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Once the last ringing order is stopped, the service stops itself, and a further restart
        // broadcast starts nothing.
        RingtoneController.stopRingtone("K7QD")
        TestSupport.idle(200)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        app.sendBroadcast(restarted)
        TestSupport.idle(200)
        assertNull(shadowOf(app).nextStartedService)

        // started with no order ringing, the service stops itself at once
        RingtoneController.start(app)
        val idle = startedToneService()
        assertTrue(shadowOf(idle).isStoppedBySelf)
    }

    @Test
    fun snoozeAndPollCountEveryNewOrder() {
        // A second order is placed so two new orders wait at once.
        val other = ApiStandIn.placeOrder("""{"customerName":"Sara","customerPhone":"0551112233","items":[{"product":"P103","quantity":1}]}""").get("_id").asString
        newOrderPush("K7QD")
        newOrderPush(other)
        startedToneService()

        // one of two orders snoozed: the other still rings; both snoozed: silence
        app.scheduleSnooze("K7QD")
        TestSupport.idle(200)
        assertTrue(tone.isPlaying)
        app.scheduleSnooze(other)
        TestSupport.idle(200)
        assertFalse(tone.isPlaying)
        // a second snooze of the same order is refused
        assertFalse(app.scheduleSnooze(other))

        // the first snooze ends: ringing again
        snoozeAlarm("K7QD").send()
        TestSupport.idle(200)
        assertTrue(tone.isPlaying)

        // K7QD is cancelled: the poll drops it; the other order, still snoozed, holds the tone until its snooze ends
        ApiStandIn.moveOrder("K7QD", "cancelled")
        // Waits until the poll leaves at most one new order; the reschedule flag stays set because
        // the other order still waits, while its snooze keeps the tone off.
        TestSupport.idleUntil(25_000) { getNewOrdersFromDB().size <= 1 }
        assertEquals(listOf(other), getNewOrdersFromDB().map { it.orderId })
        assertTrue(getJobRescheduleStateFromDB())
        assertFalse(tone.isPlaying)
        snoozeAlarm(other).send()
        TestSupport.idle(200)
        assertTrue(tone.isPlaying)
    }

    /**
     * Picks the scheduled alarm whose saved intent carries the order under key.order.id; first
     * throws if that order has no alarm.
     */
    private fun snoozeAlarm(orderId: String) = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        .first { shadowOf(it.operation).savedIntent.getStringExtra("key.order.id") == orderId }.operation!!
}
