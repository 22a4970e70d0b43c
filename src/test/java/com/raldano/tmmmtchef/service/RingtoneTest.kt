package com.raldano.tmmmtchef.service

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.neworder.NewOrderFragment
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.saveCallStateToDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import push.manager.PushManager
import stubs.api.ApiStandIn

@Ignore("J8/J9 not yet verified: the run stalls (main looper blocked on its MessageQueue while the tone service's poll runs)")
@RunWith(RobolectricTestRunner::class)
class RingtoneTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val players = ArrayList<MediaPlayer>()
    private val tone get() = players.last()

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
        // the device's audio: any sound opens as one second long
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    /** A "neworderreq" push, and the tone service started as the system would start it. */
    private fun newOrderPush(orderId: String): NotificationToneService {
        PushManager.deliverMessage(mapOf("data" to """{"type":"neworderreq","orderid":"$orderId","alert":"New order $orderId"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).allStartedServices.last()
        assertEquals(NotificationToneService::class.java.name, started.component!!.className)
        return Robolectric.buildService(NotificationToneService::class.java, started).create().startCommand(0, 1).get()
    }

    @Test
    fun toneRingsWhileNewOrderWaitsPausesForCallsAndStopsWhenHandled() {
        val service = newOrderPush("K7QD")
        assertTrue(tone.isPlaying)

        saveCallStateToDB(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(tone.isPlaying)
        saveCallStateToDB(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tone.isPlaying)

        // the customer cancels; the service's 10 s poll finds the order no longer waiting
        ApiStandIn.moveOrder("K7QD", "cancelled")
        TestSupport.idle(12_000)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).state)
    }

    @Test
    fun snoozeFromTheCardPausesTheToneForThatOrderUntilItEnds() {
        newOrderPush("K7QD")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NewOrderFragment.newInstance("K7QD", 0)).commitNow()
        TestSupport.idle()
        val clock = host.findViewById<View>(R.id.uiIvSnoozeClock)
        assertEquals(View.VISIBLE, clock.visibility)

        clock.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(tone.isPlaying)
        assertEquals(View.INVISIBLE, clock.visibility)

        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 25_000..30_000)
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tone.isPlaying)
    }
}
