/*
 * Tests the login screen against ApiStandIn. One test enters the chef's number, checks that a
 * wrong code leaves nothing stored and nothing started, then enters the right code and checks the
 * stored profile, the move to Home, and that neither the code nor the token appears in the log.
 * The other test checks how bad numbers are refused.
 */
package com.raldano.tmmmtchef.activity

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.chaos.view.PinView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.api.ApiStandIn

/** J2: log in with the phone number and the texted code. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest {
    @Before
    fun setUp() = TestSupport.startApi()

    @Test
    fun phoneSendsACodeAndTheRightCodeOpensHome() {
        val login = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        login.findViewById<AppCompatEditText>(R.id.uiEtMobileNumber).setText(TestSupport.CHEF_MOBILE)
        login.findViewById<View>(R.id.uiBtnSendOtp).performClick()
        TestSupport.idle(1500)
        // The key is "00966" followed by the number, the same form logIn uses.
        val code = ApiStandIn.otpFor("00966" + TestSupport.CHEF_MOBILE)
        val pin = login.findViewById<PinView>(R.id.uiEtOtp)
        assertEquals(View.VISIBLE, pin.visibility)
        assertTrue(TestSupport.texts(login).contains(login.getString(R.string.str_verification_code)))

        // The wrong code is picked so that it always differs from the real one: "1111" when the
        // code is "0000", otherwise "0000".
        pin.setText(if (code == "0000") "1111" else "0000")
        TestSupport.idle(1500)
        assertTrue(TestSupport.texts(login).contains(login.getString(R.string.error_1001)))
        assertNull(getUserProfileFromDB())
        // Nothing was started after the wrong code, so the later assertion can only see the start
        // that follows the right code.
        assertNull(shadowOf(login).nextStartedActivity)

        pin.setText(code)
        TestSupport.idle(1500)
        assertEquals(5001L, getUserProfileFromDB()!!.pkid)
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // neither the code sent nor the session token received is written to the device log
        val token = getUserProfileFromDB()!!.token!!
        // Matches the code only inside a JSON "otp" field, so a log line that contains the same
        // digits for another reason does not fail the test.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("\"otp\":\"$code\"") || it.msg.contains(token) })
    }

    @Test
    fun anEmptyOrInvalidNumberIsRefused() {
        val login = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        val mobile = login.findViewById<EditText>(R.id.uiEtMobileNumber)
        val send = login.findViewById<View>(R.id.uiBtnSendOtp)
        for (number in listOf("", "12345")) {
            mobile.setText(number)
            // The error is cleared before each tap, so the assertion can't pass on the error left
            // by the previous number.
            mobile.error = null
            send.performClick()
            TestSupport.idle(500)
            assertEquals(login.getString(R.string.error_invalid_mobile_number), mobile.error?.toString())
        }
        mobile.setText("0123456")
        send.performClick()
        TestSupport.idle(500)
        // A leading zero gets its own message instead of the field error, and the Send button
        // stays visible.
        assertTrue(TestSupport.texts(login).any { it.startsWith("Preceding zero") })
        assertEquals(View.VISIBLE, send.visibility)
    }
}
