/*
 * Checks that updateAppVersion refreshes the stored profile from the API. The stored name and
 * status are altered first, and after two seconds of idling both must match the server's again.
 */
package app.intent

import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveAndUpdateUserProfileToDB
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J3: after an update the stored profile is re-synced once with the server. */
@RunWith(RobolectricTestRunner::class)
class ServiceManagerTest {
    @Test
    fun updateAppVersionResyncsTheProfile() {
        TestSupport.startApi()
        val profile = TestSupport.logIn()
        saveAndUpdateUserProfileToDB(profile.apply { name = "Old name"; status = null })
        // Set below 93, the value the test expects afterwards, so updateAppVersion finds an older
        // stored version than the one it records.
        AppPreferences.getInstance().lastUpdatedVersion = 92
        ServiceManager.updateAppVersion()
        TestSupport.idle(2000)
        assertEquals("Chef Omar", getUserProfileFromDB()!!.name)
        assertEquals("OFF", getUserProfileFromDB()!!.status)
        assertEquals(93, AppPreferences.getInstance().lastUpdatedVersion)
    }
}
