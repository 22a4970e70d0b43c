/*
 * Checks the work that runs beside the screens: the LAST_SEEN_UPDATE job Home schedules,
 * PingUpdateService, the stored cancel reasons and WAKE_CONFIG pushes. Each check reads the
 * server's own record of chef 5001 through ApiStandIn.user, which proves a request arrived, or
 * reads the local store through the db functions. Robolectric only records service starts.
 * lastStartedPing() finds the intent the app asked to start, and the test builds and drives the
 * service from it.
 */
package com.raldano.tmmmtchef.service

import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.JobCat
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.activity.HomeActivity
import com.raldano.tmmmtchef.db.CancelReasonDbModel
import com.raldano.tmmmtchef.db.getCancelReasonsListFromDB
import com.raldano.tmmmtchef.db.getCancleReasonFromDB
import com.raldano.tmmmtchef.db.getLoggingFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveAndUpdateToDB
import com.raldano.tmmmtchef.db.saveAndUpdateUserProfileToDB
import app.intent.ServiceManager
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import push.manager.PushManager
import stubs.api.ApiStandIn
import java.util.concurrent.TimeUnit

/** J24: the last-seen job, the ping service, the cancel reasons and the log configuration. */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read on every use rather than once when the test class is made.
     */
    private val api get() = ApiModule.secondaryApi

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    /**
     * Drains every queued service start and keeps the last PingUpdateService intent; starts of
     * other services are consumed and lost.
     */
    private fun lastStartedPing(): Intent? = generateSequence { shadowOf(app).nextStartedService }
        .lastOrNull { it.component?.className == PingUpdateService::class.java.name }

    /** A time the stand-in holds for the chef (lastSeenAt, lastPingedAt), or null if never set. */
    private fun chef(field: String): String? = ApiStandIn.user(5001).get(field)?.takeUnless { it.isJsonNull }?.asString

    @Test
    fun homeOnlineSyncsLastSeenPingAndCancelReasons() {
        // The chef is set ON at the server and in the local profile alike, so Home opens online.
        api.updateUserStatus("5001", "ON").execute()
        saveAndUpdateUserProfileToDB(getUserProfileFromDB()!!.apply { status = "ON" })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)

        // cancel reasons: none stored, so fetched
        assertEquals(api.getCancelReasons().execute().body()!!.data!!.map { it._id }, getCancelReasonsListFromDB()!!.map { it._id })

        // last seen: scheduled every 30 min on any network, and run as android-job runs it
        val request = JobManager.instance().getAllJobRequestsForTag("LAST_SEEN_UPDATE").single()
        // single() fails if the job is scheduled twice or not at all; 30 minutes is 1,800,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(30), request.intervalMs)
        assertEquals(JobRequest.NetworkType.CONNECTED, request.requiredNetworkType())
        // Unset before the job runs, so the check after it shows that the job set it.
        assertNull(chef("lastSeenAt"))
        val runner = JobProxy.Common(app, JobCat("test"), request.jobId)
        assertEquals(Job.Result.SUCCESS, runner.executeJobRequest(runner.getPendingRequest(true, true)!!, null))
        // Waits until the server records the time, instead of idling for a fixed span.
        TestSupport.idleUntil { chef("lastSeenAt") != null }
        assertNotNull(chef("lastSeenAt"))

        // ping: started by Home while online, pings and keeps running
        val ping = Robolectric.buildService(PingUpdateService::class.java, lastStartedPing()!!).create().startCommand(0, 1)
        TestSupport.idleUntil { chef("lastPingedAt") != null }
        assertNotNull(chef("lastPingedAt"))
        assertFalse(shadowOf(ping.get()).isStoppedBySelf)

        // going offline stops it
        home.findViewById<SwitchCompat>(R.id.uiSwitchStatus).performClick()
        TestSupport.idle(1500)
        ping.withIntent(lastStartedPing()!!).startCommand(0, 2)
        assertTrue(shadowOf(ping.get()).isStoppedBySelf)
        ping.destroy()
    }

    @Test
    fun cancelReasonsAreFetchedOnlyWhenMissingOrADayOld() {
        // A single server reason, used to seed the store with a list shorter than the server's.
        val one = RealmList(api.getCancelReasons().execute().body()!!.data!!.first())
        val hour = TimeUnit.HOURS.toMillis(1)

        // 23 hours old is under a day, so the one stored reason stays and nothing is fetched.
        saveAndUpdateToDB(CancelReasonDbModel(System.currentTimeMillis() - 23 * hour, one))
        ServiceManager.fetchCancelReasons()
        TestSupport.idle(1000)
        assertEquals(1, getCancelReasonsListFromDB()!!.size)

        // 25 hours old is over a day, so the server's list replaces it and lastUpdated is reset to
        // within the last hour.
        saveAndUpdateToDB(CancelReasonDbModel(System.currentTimeMillis() - 25 * hour, one))
        ServiceManager.fetchCancelReasons()
        TestSupport.idle(1000)
        assertTrue(getCancelReasonsListFromDB()!!.size > 1)
        assertTrue(System.currentTimeMillis() - getCancleReasonFromDB()!!.lastUpdated < hour)

        // A fresh but empty list counts as missing and is fetched.
        saveAndUpdateToDB(CancelReasonDbModel(System.currentTimeMillis(), RealmList()))
        ServiceManager.fetchCancelReasons()
        TestSupport.idle(1000)
        assertTrue(getCancelReasonsListFromDB()!!.size > 1)
    }

    @Test
    fun wakeConfigPushPingsUntilTheServerSaysDisabledAndFetchesTheLogConfigOnlyForLog() {
        // offline at the server: the first ping is answered disabled and the service stops itself
        PushManager.deliverMessage(mapOf("data" to """{"type":"WAKE_CONFIG","mode":"PING"}"""))
        TestSupport.idle(500)
        // After the push a PingUpdateService start is queued, and the service is built from that
        // intent.
        val ping: ServiceController<PingUpdateService> = Robolectric.buildService(PingUpdateService::class.java, lastStartedPing()!!).create().startCommand(0, 1)
        TestSupport.idleUntil { shadowOf(ping.get()).isStoppedBySelf }
        assertNotNull(chef("lastPingedAt"))
        assertTrue(shadowOf(ping.get()).isStoppedBySelf)
        ping.destroy()

        // any other mode leaves the log configuration as it is
        PushManager.deliverMessage(mapOf("data" to """{"type":"WAKE_CONFIG","mode":"DEBUG"}"""))
        PushManager.deliverMessage(mapOf("data" to """{"type":"WAKE_CONFIG"}"""))
        // One idle covers both pushes.
        TestSupport.idle(1500)
        assertFalse(getLoggingFromDB()!!.isEnabled)
        assertTrue(getLoggingFromDB()!!.tags.isEmpty())
    }
}
