package app.ui.extensions

import android.app.AlertDialog
import android.content.SharedPreferences
import app.intent.AppPreferences
import app.common.enums.Outcome
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.activity.SplashActivity
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.UserVerificationModel
import com.raldano.tmmmtchef.service.ApiModule
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import stubs.api.ApiStandIn

/** The rules the session jobs rest on: error reasons, the once-a-day reminder, failed calls. */
@RunWith(RobolectricTestRunner::class)
class ErrorHandlingTest {

    @Test
    fun errorReasonsMapToMessagesOrTheSessionExpiredDialog() {
        TestSupport.startApi()
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A known reason such as 1001 maps to its own string; an unknown one such as 4242 gets the
        // generic server message followed by a space and the code.
        assertEquals(activity.getString(R.string.error_1001), activity.getErrorMessage("1001"))
        assertEquals(activity.getString(R.string.toast_server_response_error) + " 4242", activity.getErrorMessage("4242"))

        // A known reason shows its message as on-screen text, while a null response shows the
        // generic something-wrong text instead.
        handleErrorResponse(ErrorResponse(null, "failure", "1002", null), activity)
        TestSupport.idle(300)
        assertTrue(TestSupport.texts(activity).contains(activity.getString(R.string.error_1002)))
        handleErrorResponse(null, activity)
        TestSupport.idle(1500)
        assertTrue(TestSupport.texts(activity).contains(activity.getString(R.string.toast_something_wrong)))
        // Each of these reasons opens the session-expired dialog; resetting ShadowDialog first
        // makes getLatestDialog return this round's dialog, and the cast fails if it is not an
        // AlertDialog.
        for (reason in listOf("7777", "8888", "1020")) {
            ShadowDialog.reset()
            handleErrorResponse(ErrorResponse(null, "failure", reason, null), activity)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(activity.getString(R.string.msg_session_expired_login_again), shadowOf(dialog).message)
        }
    }

    @Test
    fun optionalUpdateReminderComesBackAfterADay() {
        TestSupport.startApi()
        ApiStandIn.setAppVersion(93, 94)
        // Reflection reaches the private field; getDeclaredField throws if no field has that name.
        val prefs = AppPreferences::class.java.getDeclaredField("preferences").apply { isAccessible = true }
            .get(AppPreferences.getInstance()) as SharedPreferences // the singleton's own file
        // A stamp 23 h old keeps the reminder hidden and one 25 h old shows it, so the cut-off
        // lies above 23 h and at most 25 h.
        for ((hoursAgo, shown) in listOf(23L to false, 25L to true)) {
            ShadowDialog.reset()
            // hoursAgo times 3 600 000 converts hours to milliseconds: 25 h is 90 000 000 ms
            // before now.
            prefs.edit().putLong("update_reminder_time", System.currentTimeMillis() - hoursAgo * 3_600_000L).commit()
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            TestSupport.idle(1000)
            assertEquals("$hoursAgo h ago", shown, ShadowDialog.getLatestDialog()?.isShowing == true)
        }
        // After the reminder is shown, its stamp is reset to within the last minute.
        assertTrue(prefs.getLong("update_reminder_time", 0) > System.currentTimeMillis() - 60_000L)
    }

    @Test
    fun aFailedCallIsAFailureWithTheServersReasonOrNone() {
        TestSupport.startApi()
        val results = ArrayList<Pair<ErrorResponse?, Outcome>>()
        // This call is expected to fail with server reason 1001, and the unreachable URL below
        // with no response at all; both must report a null body.
        ApiModule.primaryApi.verifyOtp(UserVerificationModel("501234567", "+966", null, null, "RES-CHEF", "ac", "35", "x", "93", "0", otp = "0"))
            .enqueue { body, error, outcome -> assertNull(body); results.add(error to outcome) }
        ApiModule.primaryApi.getFromUrl("https://127.0.0.1:1/unreachable")
            .enqueue { body, error, outcome -> assertNull(body); results.add(error to outcome) }
        TestSupport.idle(3000)
        assertEquals(2, results.size)
        // Callback order is not fixed, so results are sorted: false sorts before true, putting the
        // result with an error body first.
        val (wrongCode, unreachable) = results.sortedBy { it.first == null }
        assertEquals("1001" to Outcome.Failure, wrongCode.first?.reason to wrongCode.second)
        assertEquals(null to Outcome.Failure, unreachable)
    }

    @Test
    fun anErrorBodyThatIsNotJsonIsAFailureWithNoReason() {
        TestSupport.startApi()
        val results = ArrayList<Pair<ErrorResponse?, Outcome>>()
        // The same failing call runs through both enqueue forms, plain and with an ActionLock.
        for (lock in listOf(null, ActionLock())) {
            // Delegates every Call method to a real call but overrides enqueue to answer at once
            // with a 502 whose body is HTML, so no request goes out.
            val call = object : Call<Any> by ApiModule.primaryApi.getFromUrl("https://api.example/") {
                override fun enqueue(callback: Callback<Any>) =
                    callback.onResponse(this, Response.error(502, "<html>Bad Gateway</html>".toResponseBody()))
            }
            if (lock == null) call.enqueue { _, error, outcome -> results.add(error to outcome) }
            else call.enqueue(lock) { _, error, outcome -> results.add(error to outcome) }
        }
        // Both forms must report Failure with a null error, because the HTML body yields no
        // ErrorResponse.
        assertEquals(listOf(null to Outcome.Failure, null to Outcome.Failure), results)
    }
}
