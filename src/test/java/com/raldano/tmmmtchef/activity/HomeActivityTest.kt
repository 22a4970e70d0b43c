/*
 * Tests Home after a stored login. They check that the header, counters, order tabs, summary and
 * closed-products line match what the API returns to the same calls. They check that the status
 * switch changes the server, the stored profile, the board and the ping service. They also check
 * logging out from the drawer, the removal of a new-order card, and the drawer's share and call
 * items. Each test builds Home through home(), which logs in first, so requests made during setup
 * carry the chef's session.
 */
package com.raldano.tmmmtchef.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.navigation.NavigationView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveAndUpdateUserProfileToDB
import com.raldano.tmmmtchef.service.ApiModule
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
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiStandIn

/** J4 Home, J5 the status switch, J23 log out from the drawer, J30 share and call. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before
    fun setUp() {
        TestSupport.startApi()
    }

    private fun home(): HomeActivity {
        TestSupport.logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // 4000 ms of looper time gives the several requests Home makes on start time to answer
        // before anything is read.
        TestSupport.idle(4000)
        return home
    }

    private fun lastStartedService(): Intent? {
        var last: Intent? = null
        // nextStartedService consumes each start, so the loop drains the queue and returns the
        // last one, or null if none was started.
        while (true) last = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return last
    }

    @Test
    fun homeShowsHeaderCountersTabsSummaryAndClosedProducts() {
        val home = home()
        val api = ApiModule.secondaryApi
        val restaurant = home.findViewById<TextView>(R.id.uiTvRestaurantName).text.toString()
        assertTrue(restaurant, restaurant in setOf("Bait Al Kabsa", "بيت الكبسة")) // English name, else the Arabic one
        assertEquals("Chef Omar", home.findViewById<TextView>(R.id.uiTvChefName).text.toString())
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals(restaurant, header.findViewById<TextView>(R.id.uiTvUserName).text.toString())

        // The expected counts come from the same API calls Home makes, so the test does not
        // hard-code seed numbers; a null count is shown as "0".
        val counts = api.getCurrentAndCommutingOrdersCount().execute().body()!!.data!!
        assertEquals("${counts.confirmCount ?: 0}", home.findViewById<TextView>(R.id.uiTvCurrentOrdersCount).text.toString())
        assertEquals("${counts.outForDeliveryCount ?: 0}", home.findViewById<TextView>(R.id.uiTvCommutingOrdersCount).text.toString())
        val delivered = api.getOrdersCountForDelivered(durationOfHistory = "1D").execute().body()!!.data!!
        assertEquals("${delivered.deliveryCount ?: 0}", home.findViewById<TextView>(R.id.uiTvDeliveredOrdersCount).text.toString())

        // Tabs are found by whichever order RecyclerView id their view holds; the three order ids
        // must each appear somewhere in their joined texts.
        val tabs = home.supportFragmentManager.fragments.filter { it.view?.findViewById<RecyclerView>(R.id.recyclerView) != null || it.view?.findViewById<RecyclerView>(R.id.rv_orders) != null }
        val tabTexts = tabs.map { f -> TestSupport.textsUnder(f.requireView()).joinToString(" ") }
        assertTrue(tabTexts.toString(), tabTexts.any { it.contains("M3XA") })
        assertTrue(tabTexts.toString(), tabTexts.any { it.contains("B9TN") })
        assertTrue(tabTexts.toString(), tabTexts.any { it.contains("D4RW") })

        val summary = api.getUserStatus("5001").execute().body()!!.orderSummary!!
        assertEquals(summary.size, home.findViewById<RecyclerView>(R.id.uiRvOrderSummary).adapter!!.itemCount)
        val closed = api.getClosedProductsCount("ST1001").execute().body()!!.total
        // The line is the closed-products label, ": ", then the total from the API.
        assertEquals(home.getString(R.string.str_closed_products) + ": " + closed, home.findViewById<TextView>(R.id.uiTvClosedProducts).text.toString())
    }

    @Test
    fun statusSwitchChangesTheServerStatusBoardAndPing() {
        val home = home()
        val switch = home.findViewById<SwitchCompat>(R.id.uiSwitchStatus)
        // Drains services started during setup, so the next call returns only what the switch
        // starts.
        lastStartedService()
        switch.performClick()
        TestSupport.idle(1500)
        assertEquals("ON", ApiModule.secondaryApi.getUserStatus("5001").execute().body()!!.status)
        assertEquals("ON", getUserProfileFromDB()!!.status)
        assertEquals(home.getString(R.string.open), home.findViewById<TextView>(R.id.uiTvStatusBoard).text.toString())
        // Turning the status on starts the ping service with the start action; turning it off
        // below sends the stop action.
        assertEquals(PingUpdateService.UpdateAction.START_UPDATE.name, lastStartedService()!!.action)

        switch.performClick()
        TestSupport.idle(1500)
        assertEquals("OFF", ApiModule.secondaryApi.getUserStatus("5001").execute().body()!!.status)
        assertEquals(home.getString(R.string.close), home.findViewById<TextView>(R.id.uiTvStatusBoard).text.toString())
        assertEquals(PingUpdateService.UpdateAction.STOP_UPDATE.name, lastStartedService()!!.action)
    }

    @Test
    fun logOutFromTheDrawerClearsTheSessionAndShowsLogin() {
        val home = home()
        val token = getUserProfileFromDB()!!.token
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        header.findViewById<View>(R.id.uiTvLogoutDrawer).performClick()
        // The tap is expected to show an AlertDialog directly; the cast fails if the latest dialog
        // is of another kind.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.str_logout), shadowOf(dialog).title.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle(2000)
        assertNull(getUserProfileFromDB())
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        // The old token is stored again after logout, so the 401 shows the server rejects a
        // session the app no longer holds.
        saveAndUpdateUserProfileToDB(UserDbModel().apply { pkid = 5001; this.token = token })
        assertEquals(401, ApiModule.secondaryApi.getUserStatus("5001").execute().code())
    }

    @Test
    fun newOrderCardGoesWhenTheRefreshHasNoNewOrders() {
        val home = home()
        assertTrue(TestSupport.newOrderCard(home, "K7QD") != null)
        ApiStandIn.moveOrder("K7QD", "cancelled")
        // fetchOrders is called directly to trigger a refresh after the order is moved out of its
        // new state in ApiStandIn.
        home.fetchOrders()
        TestSupport.idle()
        assertNull(TestSupport.newOrderCard(home, "K7QD"))
    }

    @Test
    fun drawerSharesTheAppAndCallsSupport() {
        val home = home()
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        // Clears the permission request starts from startup, so the first start read is the share
        // chooser.
        shadowOf(home).clearNextStartedActivities() // the start's permission requests
        menu.performIdentifierAction(R.id.nav_share, 0)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text must end in the store listing for this package's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.raldano.tmmmtchef"))

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE)
        menu.performIdentifierAction(R.id.nav_call, 0)
        // With the permission denied, the call item starts nothing, so null is the expected
        // result.
        assertNull(shadowOf(home).nextStartedActivity) // no call without the permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        menu.performIdentifierAction(R.id.nav_call, 0)
        val call = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The dial URI must match the number exactly.
        assertEquals("tel:+15550100000", call.data.toString())
    }
}
