/*
 * Checks two ways a session ends, a forced-logout push and a session the server has already
 * closed. Each must clear the stored user profile and start the authentication screen. The push
 * case delivers a message through `PushManager` while Home is open. The expired case logs out
 * through the API before Home is built, then confirms the dialog Home shows.
 */
package com.raldano.tmmmtchef.activity

import android.app.AlertDialog
import android.content.DialogInterface
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.service.ApiModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import push.manager.PushManager

/** J23: a forced logout by push and the session-expired reason clear the stored data and show login. */
@RunWith(RobolectricTestRunner::class)
class SessionEndTest {
    @Before
    fun setUp() {
        // Each test logs in itself: one needs the returned profile to end its session on the
        // server.
        TestSupport.startApi()
    }

    @Test
    fun forcedLogoutByPush() {
        TestSupport.logIn()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Home's startup requests must finish before the push arrives, so the logout is the last
        // thing that happens.
        TestSupport.idle(2000)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Clearing the started activities makes `nextStartedActivity` return the login screen
        // started by the push, not anything Home started earlier.
        app.clearNextStartedActivities()
        // The push payload is JSON under the "data" key, and its type field selects the forced
        // logout.
        PushManager.deliverMessage(mapOf("data" to "{\"type\":\"forcelogout\"}"))
        TestSupport.idle(1000)
        assertNull(getUserProfileFromDB())
        assertEquals(AuthenticationActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun sessionExpiredReasonOnHome() {
        val profile = TestSupport.logIn()
        // The session is closed on the server with the profile's `pkid` and `sessionId`, so Home's
        // first request finds it expired.
        ApiModule.primaryApi.logout(profile.pkid.toString(), profile.sessionId!!).execute() // ended elsewhere
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.msg_session_expired_login_again), shadowOf(dialog).message)
        // Only confirming the dialog clears the profile and opens login; the checks come after
        // this tap.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle(3000)
        assertNull(getUserProfileFromDB())
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
