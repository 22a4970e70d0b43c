/*
 * Checks the settings screen opened from Home's drawer. Changing the language to Arabic must
 * update the server's profile, the stored preference and the default locale, then restart the app
 * through the splash in a cleared task. With a printer bound, the auto-print switch is visible and
 * on, and switching it off must reach both the local database and the server.
 */
package com.raldano.tmmmtchef.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import app.common.enums.Language
import app.ui.extensions.getPreferenceManager
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** J21: the language changed (server, locale, restart through the splash) and the auto-print switch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SettingsTest {

    private fun openSettings(): SettingActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle()
        // `TestSupport.fromDrawer` opens the drawer item and returns the settings activity it
        // started.
        return TestSupport.fromDrawer(home, R.id.nav_settings, SettingActivity::class.java)
    }

    @Test
    fun languageChangedAndAppRestarted() {
        TestSupport.startApi()
        TestSupport.logIn()
        val settings = openSettings()
        // Without a bound printer the auto-print group is hidden.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.uiGroupAutoPrint).visibility)

        // The second child of the language tabs is Arabic, as the stored preference checked
        // afterwards shows.
        settings.findViewById<ViewGroup>(R.id.languageTab).getChildAt(1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // CLEAR_TASK means the restart replaces the whole back stack instead of adding the splash
        // on top of it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(Language.ARABIC, settings.getPreferenceManager().language)
        assertEquals("ar", Locale.getDefault().language)
        // Logging in again returns the server's copy of the profile, proving the language change
        // reached the server.
        assertEquals("ar", TestSupport.logIn().lang)
    }

    @Test
    fun autoPrintSwitchedOffWithThePrinterConnected() {
        TestSupport.startApi()
        TestSupport.logIn()
        // Binding a printer is what makes the auto-print group appear; the short idle lets the
        // connection settle before settings opens.
        TestSupport.bindPrinter()
        TestSupport.idle(200)
        val settings = openSettings()
        val switch = settings.findViewById<CompoundButton>(R.id.uiSwitchAutoPrint)
        assertTrue(switch.isShown && switch.isChecked)
        switch.performClick()
        TestSupport.idle()
        // Both the local profile and the server's copy must read false after the one tap.
        assertEquals(false, getUserProfileFromDB()!!.isAutoPrint)
        assertEquals(false, TestSupport.logIn().isAutoPrint)
    }
}
