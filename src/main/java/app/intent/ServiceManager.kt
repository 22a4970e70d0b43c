/*
 * Keeps local data in step with the backend: order ringtones, cached cancel reasons, logging
 * settings and the user profile. Most calls go through the service client's enqueue callback,
 * which reports an Outcome. A success writes to the local database or stops a ringtone, and a
 * failure only logs. Cancel reasons are fetched at most once a day while the cache holds any. The
 * profile re-sync runs a blocking request inside a GlobalScope coroutine. No method here returns a
 * value, so results reach callers only through the database, preferences or ringtone state.
 */
package app.intent

import android.os.Build
import app.common.enums.Outcome
import app.push.RingtoneController
import app.ui.extensions.buildLocaleTag
import app.ui.extensions.enqueue
import app.ui.extensions.getCurrentUserId
import app.ui.extensions.getDeviceInfo
import app.ui.extensions.getFirebaseToken
import app.ui.extensions.getServiceClient
import app.ui.extensions.logDebug
import app.ui.extensions.stringOrDefault
import com.onesignal.OneSignal
import com.raldano.tmmmtchef.db.getCancleReasonFromDB
import com.raldano.tmmmtchef.db.getNewOrdersFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveAndUpdateUserProfileToDB
import com.raldano.tmmmtchef.db.saveCancelReasonsToDB
import com.raldano.tmmmtchef.db.setLoggingToDB
import com.raldano.tmmmtchef.model.UserVerificationModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object ServiceManager {
    /**
     * Fills the request from the stored profile. Every "+" is stripped from the country code
     * before the locale tag is built, so "+44" becomes "44"; the unstripped code is still sent as
     * countryCode.
     */
    private fun buildVerificationModel(fcmId: String): UserVerificationModel {
        val backendUser = getUserProfileFromDB()
        val countryCode = "${backendUser?.countryCode}"
        val countryCodeFormatted = Regex("[+]").replace(countryCode, "")
        val localeCode = buildLocaleTag(countryCodeFormatted, backendUser?.mobile)
        return UserVerificationModel(
            mobile = backendUser?.mobile,
            countryCode = countryCode,
            authToken = localeCode,
            deviceId = fcmId,
            type = "RES-CHEF",
            appCode = "ac",
            osVersion = Build.VERSION.SDK_INT.toString(),
            deviceModel = getDeviceInfo(),
            versionCode = 93.toString(),
            // Time zone offset from UTC in seconds
            utcOffset = (TimeZone.getDefault().getOffset(Date().time) / 1000).toString(),
            otp = null,
            oneSignalId = OneSignal.getDeviceState()?.userId.stringOrDefault(),
            forceUpdate = 1,
        )
    }

    private fun fetchLogConfiguration(deviceId: String) {
        // A success with a null body saves nothing, and outcomes other than success or failure are
        // ignored.
        getServiceClient().getLogConfiguration().enqueue { response, resource, outcome ->
            when (outcome) {
                Outcome.Success -> {
                    if (response != null)
                        setLoggingToDB(response)
                }

                Outcome.Failure -> {
                    logDebug("GetConfiguration for $deviceId failed ${resource?.errorCode}")
                }

                else -> Unit
            }
        }
    }

    private fun fetchOrderStatus(orderId: String) {
        val call = getServiceClient().getOrderById(orderId)
        call.enqueue { response, resource, outcome ->
            when (outcome) {
                Outcome.Success -> {
                    response?.let {
                        // Only the two status codes checked here keep the order ringing. Any other
                        // status stops the ringtone for that order id, and a null body leaves it
                        // ringing.
                        if ((it.orderStatus == "DACC").not() && (it.orderStatus == "PEN").not()) {
                            RingtoneController.stopRingtone(orderId)
                        }
                    }
                }

                Outcome.Failure -> {
                    logDebug("Get OrderStatus failed: ${resource?.errorCode}")
                }

                else -> Unit
            }
        }
    }

    /**
     * Returns true when no reasons are cached or the cache is at least one day old; a missing
     * stored model counts as empty. For example, a fetch 23 hours ago gives a diff under 24 hours
     * and returns false, while 25 hours returns true.
     */
    private fun isCancelReasonStale(): Boolean {
        val reasonModel = getCancleReasonFromDB()
        val reasons = reasonModel?.reasons
        val lastFetched = reasonModel?.lastUpdated ?: 0
        if ((reasons == null) || reasons.isEmpty())
            return true
        val now: Calendar = Calendar.getInstance()
        val diff = now.timeInMillis - lastFetched
        if (diff < TimeUnit.DAYS.toMillis(1))
            return false
        return true
    }

    fun fetchCancelReasons() {
        // A failed fetch leaves the cache as it was, so the next call tries again while the cache
        // stays stale.
        if (isCancelReasonStale().not()) return
        val call = getServiceClient().getCancelReasons()
        call.enqueue { response, resource, outcome ->
            when (outcome) {
                Outcome.Success -> {
                    response?.let {
                        it.data?.run {
                            saveCancelReasonsToDB(this)
                        }
                    }
                }

                Outcome.Failure -> {
                    logDebug("GetCancelReasons Failed: ${resource?.errorCode}")
                }

                else -> Unit
            }
        }
    }

    fun postToServer(url: String) {
        val userId = getCurrentUserId()
        // The address is a fixed base, then the path as given, a slash and the current user id; a
        // path "/ping" for user 7 ends in "/ping/7". The response is only logged.
        val normalizedUrl = "https://api.example" + url + '/' + userId
        getServiceClient().fetchFromUrl(normalizedUrl).enqueue { response, resource, outcome ->
            logDebug("$response")
        }
    }

    fun updateAppVersion() {
        GlobalScope.launch {
            // Re-sync the user profile with the server once for this app version
            val localVersion = AppPreferences.getInstance().lastUpdatedVersion
            // The profile is re-sent while the stored version is below 93, the same value sent as
            // versionCode. The version is stored only after a successful response, so a failure
            // or exception retries on the next call.
            if (localVersion < 93) {
                try {
                    // execute() runs the request synchronously on the coroutine's thread, so the
                    // caller of updateAppVersion returns at once.
                    val fcmId = getFirebaseToken()
                    val response =
                        getServiceClient().verifyOtp(buildVerificationModel(fcmId)).execute()
                    if (response.isSuccessful) {
                        val serviceResp = response.body()
                        serviceResp?.data?.run {
                            saveAndUpdateUserProfileToDB(this)
                        }
                        // Set even when the body carries no profile data, so that case is not
                        // retried either.
                        AppPreferences.getInstance().lastUpdatedVersion = 93
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun refreshNewOrders() {
        val dbOrders = getNewOrdersFromDB()
        // Sends one status request per stored new order; an empty table sends none.
        for (order in dbOrders)
            fetchOrderStatus(order.orderId.toString())
    }

    fun refreshLogConfiguration(deviceId: String) {
        // Any id other than "LOG" makes this a no-op.
        if (deviceId == "LOG")
            fetchLogConfiguration(deviceId)
    }
}
