package com.raldano.tmmmtchef.activity

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J11: tracking a dispatched order: trip duration and distance, calling the driver and the customer. */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
        TestSupport.frameByTime()
    }

    @Test
    fun trackingShowsTheTripAndCallsDriverAndCustomer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val intent = Intent(RuntimeEnvironment.getApplication(), TrackingActivity::class.java).putExtra("key.order.model", "B9TN")
        val tracking = Robolectric.buildActivity(TrackingActivity::class.java, intent).setup().get()
        TestSupport.idle(2000)
        assertEquals("13 m 30 s", tracking.findViewById<TextView>(R.id.uiTvDuration).text.toString())
        assertEquals("6.75 ${tracking.getString(R.string.km)}", tracking.findViewById<TextView>(R.id.uiTvDistance).text.toString())

        tracking.findViewById<View>(R.id.uiCardDriverCall).performClick()
        assertEquals("tel:+966551112222", shadowOf(tracking).nextStartedActivity.data.toString())
        tracking.findViewById<View>(R.id.uiCardUserCall).performClick()
        assertEquals("tel:+966544445555", shadowOf(tracking).nextStartedActivity.data.toString())
    }
}
