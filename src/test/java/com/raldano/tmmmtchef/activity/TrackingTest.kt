/*
 * Drives TrackingActivity under Robolectric against the in-process API server that setUp starts
 * and logs into before every test. The screen is reached two ways. One is through Home's
 * out-for-delivery list, so the intent Home itself builds is what gets tested. The other is
 * through tracking(), which passes an order id directly in the "key.order.model" extra. The call
 * tests follow the ACTION_CALL intents, with CALL_PHONE either granted up front or answered by
 * hand through onRequestPermissionsResult.
 */
package com.raldano.tmmmtchef.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.neworder.OutForDeliveryFragment
import com.google.android.gms.maps.SupportMapFragment
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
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
import stubs.api.ApiStandIn

/**
 * J11: tracking a dispatched order: trip duration and distance, calling the driver and the customer.
 * The map fragment inflates, but without Play services it shows only its notice and getMapAsync never
 * calls back, so no marker is drawn here.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    /**
     * A getter, so every use reads the application Robolectric has set up for the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    /**
     * setup() takes the activity through create, start and resume. The idle that follows lets the
     * screen show the server's answer before the caller reads it, which
     * unknownOrderShowsTheServerError relies on.
     */
    private fun tracking(orderId: String): TrackingActivity =
        Robolectric.buildActivity(TrackingActivity::class.java, Intent(app, TrackingActivity::class.java).putExtra("key.order.model", orderId))
            .setup().get().also { TestSupport.idle() }

    @Test
    fun trackingShowsTheTripAndCallsDriverAndCustomer() {
        // Granted before any click, so both call cards below start ACTION_CALL at once instead of
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        val list = home.supportFragmentManager.fragments.filterIsInstance<OutForDeliveryFragment>().first().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.orderRow(list, "B9TN").findViewById<View>(R.id.uiCvActions).performClick()
        // The tracking screen is built from the intent Home actually started, so the order extra
        // under test is the one Home passes.
        val tracking = Robolectric.buildActivity(TrackingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        TestSupport.idle()
        // At the 30 km/h that aTripOfAnHourAndFiveSecondsShowsItsHours works with, 6.75 km takes
        // 0.225 h, or 810 s, which is 13 m 30 s.
        assertEquals("13 m 30 s", tracking.findViewById<TextView>(R.id.uiTvDuration).text.toString())
        assertEquals("6.75 ${tracking.getString(R.string.km)}", tracking.findViewById<TextView>(R.id.uiTvDistance).text.toString())
        assertTrue(tracking.supportFragmentManager.findFragmentById(R.id.map) is SupportMapFragment)

        tracking.findViewById<View>(R.id.uiCardDriverCall).performClick()
        assertEquals(Intent.ACTION_CALL to "tel:+966551112222", shadowOf(tracking).nextStartedActivity.let { it.action to it.data.toString() })
        tracking.findViewById<View>(R.id.uiCardUserCall).performClick()
        // nextStartedActivity hands back each started intent once, so this reads the customer call
        // rather than the driver call checked above.
        assertEquals("tel:+966544445555", shadowOf(tracking).nextStartedActivity.data.toString())
    }

    @Test
    fun callWaitsForThePhonePermission() {
        val tracking = tracking("B9TN")
        tracking.findViewById<View>(R.id.uiCardUserCall).performClick()
        val request = shadowOf(tracking).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(tracking).nextStartedActivity.action)

        // The result is delivered by hand with the request code Robolectric recorded, as the
        // system would after the user declined.
        tracking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestSupport.idle(500)
        assertTrue(TestSupport.texts(tracking).contains(tracking.getString(R.string.msg_permission_denied_for_call)))
        // Null both because the permission activity was already taken two assertions up and
        // because a denial dials nothing.
        assertNull(shadowOf(tracking).nextStartedActivity)

        // granted: the number of the card last tapped is dialled
        tracking.findViewById<View>(R.id.uiCardDriverCall).performClick()
        // Granted in the application as well as in the result below, so a later permission check
        // by the screen also passes.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        tracking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The driver's number comes from the card tapped last, not from the customer card whose
        // click first asked for the permission.
        assertEquals("tel:+966551112222", shadowOf(tracking).nextStartedActivity.data.toString())
    }

    @Test
    fun aTripOfAnHourAndFiveSecondsShowsItsHours() {
        // 30.04 km north of the store: 3605 s at 30 km/h
        val id = ApiStandIn.placeOrder("""{"customerName":"Sara","customerPhone":"0551112233","toLoc":[46.6753,24.98376],"items":[{"product":"P103"}]}""").get("_id").asString
        // 3605 s is 1 h, 0 min and 5 s. Hours are padded to two digits and the zero minutes are
        // left out of the text.
        assertEquals("01 h 05 s", tracking(id).findViewById<TextView>(R.id.uiTvDuration).text.toString())
    }

    @Test
    fun unknownOrderShowsTheServerError() {
        val tracking = tracking("ZZZZ")
        assertTrue(TestSupport.texts(tracking).contains(tracking.getString(R.string.error_404)))
        assertEquals("", tracking.findViewById<TextView>(R.id.uiTvDuration).text.toString())
    }
}
