/*
 * Extension functions for Android contexts and activities that show snackbars and a progress
 * dialog, start screens with slide animations, set the app language, log the user out and query
 * system services. showProgressDialog and dismissProgress find the same dialog through the
 * "CircularLoaderDialog" tag in the platform fragmentManager. configureAppLanguage reads the saved
 * language from AppPreferences and passes its choice to applyLocale, which stores it again and
 * updates the resources. logout and logoutFromBackground both clear the database, log out of push,
 * stop the ping service and open AuthenticationActivity unless getBackgroundStateFromDB returns
 * true.
 */
package app.ui.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.enums.Language
import app.intent.AppPreferences
import com.google.android.material.snackbar.Snackbar
import com.onesignal.OneSignal
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.activity.AuthenticationActivity
import com.raldano.tmmmtchef.application.MyApplication
import com.raldano.tmmmtchef.beautify.CircularLoaderDialog
import com.raldano.tmmmtchef.db.deleteAllObjectsFromDB
import com.raldano.tmmmtchef.db.getBackgroundStateFromDB
import com.raldano.tmmmtchef.service.PingUpdateService
import com.orhanobut.logger.Logger
import push.manager.PushManager
import java.util.Locale

/**
 * Takes whatever MyApplication.globalContext holds when this file's top-level properties are first
 * initialized.
 */
@SuppressLint("StaticFieldLeak")
val appContext: Context = MyApplication.globalContext

//For backward compatibility
@Suppress("DEPRECATION")
fun Context.getCurrentLocale(): Locale {
    // On API 24 and later the first entry of the locale list is used; older versions have only the
    // deprecated single locale field.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales.get(0)
    } else {
        resources.configuration.locale
    }
}

fun Activity.showPositiveSnackBarRes(@StringRes messageRes: Int, duration: Int = Snackbar.LENGTH_LONG, ) {
    val message = getString(messageRes)
    showPositiveSnackBar(
        message = message,
        duration = duration,
    )
}

fun Activity.showProgressDialog(
    message: Array<String> = arrayOf(getString(R.string.msg_please_wait)),
    isCancelable: Boolean = false,
    dismissAfterDelayInMillis: Long = 0L,
) {
    // Any exception while showing is printed and swallowed, so the caller carries on without a
    // dialog.
    try {
        // The tag lookup stops a second loader from stacking on one that is already showing.
        if (fragmentManager.findFragmentByTag("CircularLoaderDialog") == null) {
            CircularLoaderDialog().apply {
                this.isCancelable = isCancelable
            }.show(fragmentManager, "CircularLoaderDialog")
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Zero means the dialog stays until dismissProgress is called; for example, 3000 makes
    // runDelayed call dismissProgress after 3 seconds.
    if (dismissAfterDelayInMillis != 0L) {
        runDelayed(dismissAfterDelayInMillis) {
            try {
                dismissProgress()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

fun Activity.showSomethingWrongToast() {
    showNegativeSnackBarRes(R.string.toast_something_wrong)
}

fun Activity.getErrorMessage(code: String?): String {
    // For code "401" the string resource "error_401" is looked up; if getIdentifier returns 0, the
    // generic error text plus " 401" is returned. A null code becomes "error_null" and " null".
    val resName = "error_$code"
    val resId = resources.getIdentifier(resName, "string", this.packageName)
    return if (resId != 0) {
        getString(resId)
    } else {
        getString(R.string.toast_server_response_error) + " " + code
    }
}

fun Activity.startActivityWithAnimation(intent: Intent) {
    startActivity(intent)
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
}

inline fun <reified T> Activity.startClassWithAnimation(clazz: Class<T>) {
    startActivity(Intent(this, clazz))
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
}

inline fun <reified T> Activity.startClassForResultWithAnimation(clazz: Class<T>, code: Int) {
    startActivityForResult(Intent(this, clazz), code)
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
}

//Common extensions
fun Context.getPreferenceManager(): AppPreferences {
    return AppPreferences.getInstance()
}

/**
 * A null context gives ARABIC without reading preferences.
 */
fun Context?.getSavedLanguage(): Language {
    return if (this == null) {
        Language.ARABIC
    } else {
        getPreferenceManager().language
    }
}

fun Activity.hideKeyboard() {
    try {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view the token is null; any failure is ignored silently.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    } catch (e: Exception) {
    }
}

private fun Context.applyLocale(language: Language) {
    getPreferenceManager().language = language
    // Only the language code goes into the Locale, so no country is set.
    val locale = Locale(language.code)
    Locale.setDefault(locale)
    val configuration = Configuration()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.setLocale(locale)
    } else {
        configuration.locale = locale
    }
    this.createConfigurationContext(configuration)
    // Updating this context's resources makes later getString calls on it use the new locale.
    resources.updateConfiguration(configuration, resources.displayMetrics)
}

fun Context.configureAppLanguage() {
    val savedLocale = getCurrentLocale()
    val savedLanguage = getPreferenceManager().language
    Logger.e("User Selected language: $savedLanguage")
    // A saved language wins. Otherwise the device locale is used if Language knows its code. For
    // example, UNDEFINED saved and device "fr" with no match gives English.
    if (savedLanguage != Language.UNDEFINED) {
        applyLocale(savedLanguage)
    } else {
        if (Language.findByCode(savedLocale.language) == Language.UNDEFINED) {
            applyLocale(Language.English)
        } else {
            applyLocale(Language.findByCode(savedLocale.language))
        }
    }
    // Only logs the resulting locale and the JVM default.
    getCurrentLocale().apply {
        val appLocale = Locale.getDefault()
        Logger.e("App Language: $language, App Locale: ${appLocale.language}")
    }
}

fun Context.changeLanguageAndLocale(language: Language) {
    // Storing first makes configureAppLanguage take the saved-language branch with this value.
    getPreferenceManager().language = language
    configureAppLanguage()
}

fun Activity.dismissProgress() {
    // Uses the same tag and manager as showProgressDialog; dismissAllowingStateLoss lets this run
    // after the activity state is saved.
    val dialog = fragmentManager.findFragmentByTag("CircularLoaderDialog")
    if (dialog != null) {
        (dialog as CircularLoaderDialog).dismissAllowingStateLoss()
    }
}
fun Context.getColorById(id:Int)=ContextCompat.getColor(this,id)

fun Activity.logout() {
    // Sets the status tag to OFF, then deletes both tags.
    OneSignal.sendTag("status", "OFF")
    OneSignal.deleteTag("pkid")
    OneSignal.deleteTag("status")
    // The activity is finished after the clear, whether or not the authentication screen was
    // started.
    clearSessionAndRestart()
    finish()
}

fun Context.openUrl(url:String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    startActivity(intent) }

private fun Context.clearSessionAndRestart(){
    try {
        deleteAllObjectsFromDB()
        PushManager.logout()
        stopPingService()
        // The authentication screen opens only when the stored background state is false.
        if(!getBackgroundStateFromDB()){
            startActivity(
                Intent(
                    this,
                    AuthenticationActivity::class.java
                ).addClearTaskFlag()
            )
        }
    } catch (e: Exception) {
        // A failure in any step skips the steps after it and is only printed.
        e.printStackTrace()
    }
}

fun Activity.showPositiveSnackBar(message: String, duration: Int) {
    // Anchored to the activity's content root, with a green background and white text.
    val snack = Snackbar.make(findViewById(android.R.id.content), message, duration).apply {
        setBackgroundColor(getColorById(R.color.green_600))
        setTextColor(getColorById(R.color.white))
        setMaxLines()
    }
    snack.show()
}

fun Activity.showNegativeSnackBarRes(@StringRes messageRes: Int, duration: Int = Snackbar.LENGTH_LONG, ) {
    val message = getString(messageRes)
    showNegativeSnackBar(
        message = message,
        duration = duration,
    )
}

fun Activity.showNegativeSnackBar(message: String, duration:Int = Snackbar.LENGTH_LONG) {
    // Same layout as the positive snackbar, but with a red background.
    val snack = Snackbar.make(findViewById(android.R.id.content), message, duration).apply {
        setBackgroundColor(getColorById(R.color.red_600))
        setTextColor(getColorById(R.color.white))
        setMaxLines()
    }
    snack.show()
}

fun Activity.getDrawableById(id: Int): Drawable? {
    return ContextCompat.getDrawable(this, id)
}
fun FragmentActivity.replaceFragment(@IdRes containerViewId : Int, fragment : Fragment, addToBackStack : String? = null) {
    val transaction = supportFragmentManager.beginTransaction()
    transaction.setCustomAnimations(
        R.animator.fragment_slide_left_enter,
        R.animator.fragment_slide_left_exit,
        R.animator.fragment_slide_right_enter,
        R.animator.fragment_slide_right_exit
    )
    // The fragment's simple class name is its tag, so it can be found again by that name.
    transaction.replace(containerViewId, fragment, fragment.simpleClassName())
    // With no back-stack name the replacement cannot be undone with Back.
    addToBackStack?.let { transaction.addToBackStack(it) }
    transaction.commit()
}

fun Context.isSimCardAvailable(): Boolean {
    // Any SIM state other than READY, such as absent or locked, gives false.
    return (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simState == TelephonyManager.SIM_STATE_READY
}
fun Context.isServiceRunning(service:String):Boolean{
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (runningService in manager.getRunningServices(Int.MAX_VALUE)) {
        // The argument is compared with the running service's full class name.
        if (runningService.service.className == service) {
            return true
        }
    }
    return false
}

/**
 * Unlike logout, this sets no OFF status, catches nothing and finishes no activity.
 */
fun Context.logoutFromBackground() {
    deleteAllObjectsFromDB()
    PushManager.logout()
    stopPingService()
    OneSignal.deleteTag("pkid")
    OneSignal.deleteTag("status")
    if(!getBackgroundStateFromDB()){
        startActivity(
            Intent(
                this,
                AuthenticationActivity::class.java
            ).addClearTaskFlag()
        )
    }
}

fun Context.stopPingService(){
    // The stop request goes to PingUpdateService as an intent with the STOP_UPDATE action name.
    val pingServiceIntent=Intent(this,PingUpdateService::class.java).setAction(
        PingUpdateService.UpdateAction.STOP_UPDATE.name)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // API 26 and later start it through startForegroundService; older versions use
        // startService.
        startForegroundService(pingServiceIntent)
    } else {
        startService(pingServiceIntent)
    }
}
