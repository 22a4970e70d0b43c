/*
 * Collects helpers for UTC string parsing and formatting, unit conversion, intent flags, bottom
 * sheet state, toasts, inflation, error handling, and small coroutine and Realm bridges.
 * handleErrorResponse leads to one of three results: showSessionExpired, whose OK button logs out,
 * a negative snackbar, or a generic toast. runOnBackground and onResult work as a pair: the work
 * runs on the IO dispatcher, and its non-null result is delivered on the main dispatcher. The date
 * parsers never throw, and each returns a fallback value instead.
 */
package app.ui.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.RealmLiveData
import com.raldano.tmmmtchef.model.ErrorResponse
import io.realm.RealmObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.json.JSONObject

/**
 * Parses a UTC timestamp that has milliseconds and a trailing Z, then formats it with destFormat
 * in English. The output uses the JVM default time zone, because the destination formatter sets
 * none. Any parse or pattern error gives an empty string.
 */
fun String.formatUTC(destFormat: String): String {
    return try {
        val timezone = TimeZone.getTimeZone("UTC")
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        utcFormat.timeZone = timezone

        val calendar = GregorianCalendar(timezone)
        calendar.time = utcFormat.parse(this)

        SimpleDateFormat(destFormat, Locale.ENGLISH).format(calendar.time)

    } catch (ex: Exception) {
        ""
    }
}

/**
 * Uses the system display density and truncates the fraction, so at density 2.0, 16 dp becomes 32
 * px.
 */
fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).toInt()

/**
 * A null count becomes 0 ms; otherwise 5 becomes 5000.
 */
fun Int?.secondsToMillis(): Long {
    if (this == null) return 0L

    return (this * 1000).toLong()
}

fun Any.simpleClassName() = this.javaClass.simpleName

/**
 * Adds NEW_TASK along with CLEAR_TOP; the task-clearing variant below also adds CLEAR_TASK.
 */
fun Intent.addClearTopFlag(): Intent {
    return addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
}

fun Intent.addClearTaskFlag(): Intent {
    return addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}

inline fun <T : Any> T?.isNotNull() = this != null

// To JSON
fun <T : Any?> T.toJson(): String = Gson().toJson(this)

// Get Json Object
fun <T : Any?> T.toJsonObject(): JSONObject = JSONObject(toJson())


/**
 * Without runOnMain, the Handler binds to the calling thread's Looper, so that thread must have
 * one; with runOnMain, the action always runs on the main thread.
 */
fun runDelayed(delay: Long, runOnMain: Boolean = false, action: () -> Unit) {
    if (runOnMain) {
        Handler(Looper.getMainLooper()).postDelayed(action, delay)
    } else {
        Handler().postDelayed(action, delay)
    }
}

inline fun <V : View> BottomSheetBehavior<V>.collapse() {
    this.state = BottomSheetBehavior.STATE_COLLAPSED
}

inline fun <V : View> BottomSheetBehavior<V>.hide() {
    // Hideable must be set first, because the behavior rejects STATE_HIDDEN on a sheet that is not
    // hideable.
    this.isHideable = true
    this.state = BottomSheetBehavior.STATE_HIDDEN
}

inline fun <V : View> BottomSheetBehavior<V>.isExpanded(): Boolean {
    return this.state == BottomSheetBehavior.STATE_EXPANDED
}

/**
 * A null message is logged instead of shown, so callers can pass optional text directly.
 */
inline fun Context.toast(message: String?) {
    if (message != null)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    else
        Log.d("Debug", "toast message is null")
}

fun ViewGroup.inflateFromParent(layoutId: Int): View {
    return LayoutInflater.from(this.context).inflate(layoutId, this, false)
}

fun Context.inflateWithContext(layoutId: Int, viewGroup: ViewGroup?): View {
    return LayoutInflater.from(this).inflate(layoutId, viewGroup, false)
}

fun showSessionExpired(activity: Activity?) {
    // The dialog is built and shown only when activity is non-null.
    activity?.alert {
        title = activity.getString(R.string.str_sorry)
        message = activity.getString(R.string.msg_session_expired_login_again)

        positiveButton(activity.getString(R.string.str_ok)) {
            activity.logout()
        }
    }?.show()
}

fun handleErrorResponse(response: ErrorResponse?, activity: Activity?) {
    // Stays false when the response or its reason is null, which leads to the generic toast below.
    var handled = false

    response?.reason?.let { reason ->

        handled = true

        // These reason codes show the session-expired dialog; any other reason goes through
        // getErrorMessage into a negative snackbar.
        when (reason) {
            "7777", "8888", "1020" -> {
                showSessionExpired(activity)
            }

            else -> {
                activity?.showNegativeSnackBar(activity.getErrorMessage(reason))
            }
        }
    }

    if (!handled) {
        activity?.showSomethingWrongToast()
    }
}

//Coroutines Extensions
fun <T> runOnBackground(block: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.IO) { block() }

/**
 * Awaits on the main dispatcher and skips block when the result is null. Any exception from the
 * deferred work or from block is printed and swallowed.
 */
fun <T> Deferred<T?>.onResult(block: (T) -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            this@onResult.await()?.let {
                block(it)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}

fun <T : RealmObject> LifecycleOwner.observeRealm(realmData: T?, onChanged: (T) -> Unit) {

    // The holder is registered as a lifecycle observer and observed with this owner, so updates
    // follow the owner's lifecycle; null values are filtered out before onChanged.
    val holder = RealmLiveData(realmData)
    this.lifecycle.addObserver(holder)

    holder.observe(
        this,
        object : Observer<T> {
            override fun onChanged(data: T?) {
                if (data != null) {
                    onChanged.invoke(data)
                }
            }
        }
    )
}

/**
 * FLAG_NOT_TOUCHABLE stays set until enableTouch clears it.
 */
fun Activity.disableTouch() {
    this.window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    )
}

fun Activity.enableTouch() {
    this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

// utc string to date
fun String.utcToDate(): Date {
    // Unlike formatUTC, a parse failure here returns the current time rather than an empty value.
    return try {
        val timezone = TimeZone.getTimeZone("UTC")
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        utcFormat.timeZone = timezone
        utcFormat.parse(this)
    } catch (ex: Exception) {
        Date()
    }
}
