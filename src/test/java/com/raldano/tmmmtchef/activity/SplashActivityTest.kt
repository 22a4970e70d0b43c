package com.raldano.tmmmtchef.activity

import android.app.AlertDialog
import android.content.DialogInterface
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveAndUpdateUserProfileToDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiStandIn

/** J1: the start and its version gate. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() {
        TestSupport.startApi()
    }

    private fun start(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The 2500 ms idle covers the splash's delay and its version request, so the next activity
        // has been started by then.
        TestSupport.idle(2500)
        return splash
    }

    /**
     * `getLatestDialog` can return a dialog already dismissed, so `isShowing` filters it out and
     * gives null.
     */
    private fun updateDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    @Test
    fun noUpdateDueLeadsToLoginOrHome() {
        val first = start()
        // With no stored profile the splash goes to login and finishes itself.
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // A stored login changes the route of the next start to Home.
        TestSupport.logIn()
        val second = start()
        assertEquals(HomeActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun requiredUpdateShowsTheUpdateDialog() {
        // With this version pair the update is required, and no next screen starts until the
        // dialog is answered.
        ApiStandIn.setAppVersion(94, 0)
        val splash = start()
        val dialog = updateDialog()!!
        assertEquals(splash.getString(R.string.str_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        assertNull(shadowOf(splash).nextStartedActivity)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle(100)
        // The positive button opens the store page for the app's own package id and finishes the
        // splash.
        assertTrue(shadowOf(splash).nextStartedActivity.data.toString().contains("id=com.raldano.tmmmtchef"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun optionalUpdateShowsAtMostOnceADay() {
        // With this version pair the update is optional: cancelling it continues to login.
        ApiStandIn.setAppVersion(93, 94)
        val first = start()
        val dialog = updateDialog()!!
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.idle(2000)
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        // Resetting the dialogs means a dialog found on the second start can only be a new one.
        ShadowDialog.reset()
        val second = start()
        // The dialog stays away on the second start of the same day.
        assertNull(updateDialog())
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun sessionExpiredReasonOpensThatFlow() {
        // A profile whose token is "expired" makes the splash show the session-expired dialog
        // instead of routing on.
        saveAndUpdateUserProfileToDB(UserDbModel().apply { pkid = 5001; token = "expired" })
        val splash = start()
        val dialog = updateDialog()!!
        assertEquals(splash.getString(R.string.msg_session_expired_login_again), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle(500)
        assertNull(getUserProfileFromDB())
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
