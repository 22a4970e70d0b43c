/*
 * Helpers shared by the job tests. startApi resets ApiStandIn, the frame clock and the preferences
 * singleton, and logIn stores a chef profile the way login would. The remaining helpers drive
 * screens: they run the main looper in small steps, find views and texts by walking the view tree,
 * tap chat attachments, pick dates, rotate activities and bind a printer service. Most helpers
 * finish by calling idle, so requests a tap starts have answered before the caller asserts.
 */
package com.raldano.tmmmtchef

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.chatkit.messages.MessageInput
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.createDummyRealmObjectsIfNull
import com.raldano.tmmmtchef.db.saveAndUpdateUserProfileToDB
import com.raldano.tmmmtchef.model.UserVerificationModel
import com.raldano.tmmmtchef.service.ApiModule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import stubs.api.ApiStandIn
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Shared setup of the job tests: the API stand-in at its seed, a logged-in chef, the main looper run. */
object TestSupport {
    /**
     * The chef's number without the country code; logIn and the login tests join the two as "00" +
     * country code + number to form the key of the code sent.
     */
    const val CHEF_MOBILE = "501234567"
    const val CHEF_COUNTRY_CODE = "966"

    /**
     * Reset comes after start so each test begins from the seed data, whatever an earlier test
     * changed; frameByTime and freshPreferences clear state that survives between tests in the
     * same JVM.
     */
    fun startApi() {
        ApiStandIn.start()
        ApiStandIn.reset()
        frameByTime()
        freshPreferences()
    }

    /** Runs the main looper through [ms] of app time, in steps, while network answers arrive. */
    fun idle(ms: Long = 2000) {
        // With the default 2000 ms this takes 20 steps: 2 s of looper time and about 1 s of real
        // sleep, which lets work on other threads post back between steps.
        var passed = 0L
        while (passed < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            // Counts looper time, not real time; an ms that is not a multiple of 100 rounds up, so
            // 150 runs two steps.
            passed += 100
        }
    }

    /** The chef logged in as the login screen leaves it: the profile verifyotp answers, stored. */
    fun logIn(): UserDbModel {
        // Calls the API directly instead of going through the login screen, then stores the
        // verified profile just as that screen does.
        val api = ApiModule.primaryApi
        api.sendOtp("00$CHEF_COUNTRY_CODE$CHEF_MOBILE").execute()
        // The code is taken from ApiStandIn for the same key used by sendOtp, so verification
        // succeeds.
        val verification = UserVerificationModel(CHEF_MOBILE, "+$CHEF_COUNTRY_CODE", null, null, "RES-CHEF", "ac", "15", "robolectric", "93", "0",
            otp = ApiStandIn.otpFor("00$CHEF_COUNTRY_CODE$CHEF_MOBILE"))
        // The !! makes the test fail at once if verification returns no body or no data.
        val profile = api.verifyOtp(verification).execute().body()!!.data!!
        saveAndUpdateUserProfileToDB(profile)
        createDummyRealmObjectsIfNull()
        return profile
    }

    /** The texts of the shown text views under an activity's window (snackbars included). */
    fun texts(activity: android.app.Activity): List<String> = textsUnder(activity.window.decorView)

    /**
     * Unlike AppStart's printTexts, this adds every shown text view, blank ones included, so list
     * positions match the tree order.
     */
    fun textsUnder(view: android.view.View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: android.view.View) {
            if (!v.isShown) return
            if (v is android.widget.TextView) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /** Runs the main looper until [done] holds, for at most [ms] of real time (for work on other threads). */
    fun idleUntil(ms: Long = 10_000, done: () -> Boolean) {
        val until = System.currentTimeMillis() + ms
        // Each round idles 200 ms of looper time and about 100 ms of real time; done is checked
        // before each round, so it can be satisfied before any idling.
        while (!done() && System.currentTimeMillis() < until) idle(200)
    }

    /** The activity [from] started last, which must be a [cls], set up as the system would. */
    fun <T : android.app.Activity> next(from: android.app.Activity, cls: Class<T>): T {
        // nextStartedActivity consumes the start, so a second call for the same start finds
        // nothing and fails.
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(cls.name, intent.component!!.className)
        // Built from the recorded intent, so extras reach the new activity as the system would
        // pass them; idle() lets its first requests answer.
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** The screen a drawer item of Home opens. */
    fun <T : android.app.Activity> fromDrawer(home: com.raldano.tmmmtchef.activity.HomeActivity, item: Int, cls: Class<T>): T {
        // Calls the selection handler directly with the menu item, without opening the drawer.
        home.onNavigationItemSelected(home.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.findItem(item))
        return next(home, cls)
    }

    /** The new-order card Home shows for order [id], if any. */
    fun newOrderCard(home: com.raldano.tmmmtchef.activity.HomeActivity, id: String): app.neworder.NewOrderFragment? =
        home.supportFragmentManager.fragments.filterIsInstance<app.neworder.NewOrderFragment>()
            .firstOrNull { it.isAdded && it.view?.findViewById<TextView>(R.id.uiTvOrderId)?.text == id }

    /** The row of order [id] in an order list, laid out at full size. */
    fun orderRow(list: RecyclerView, id: String): View {
        // measure(0, 0) passes UNSPECIFIED specs, and the layout to 1080 by 5000 gives the
        // RecyclerView room to bind rows; first() throws if no row shows the id.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.uiTvOrderId)?.text == id }
    }

    /** Types [text] into a chat screen's input and taps Send. */
    fun send(activity: android.app.Activity, text: String) {
        // Finds the first chatkit MessageInput anywhere under the window, then its text field and
        // the button whose content description is "Send".
        val input = findAll(activity.window.decorView).filterIsInstance<MessageInput>().first()
        findAll(input).filterIsInstance<EditText>().first().setText(text)
        findAll(input).filterIsInstance<ImageButton>().first { it.contentDescription == "Send" }.performClick()
    }

    /**
     * Records a voice note through a chat screen's attachment dialog: the recorder names its file by
     * the second it starts, so each name since the tap holds 20,000 bytes of a 4 s recording.
     */
    fun recordVoice(chat: AppCompatActivity) {
        // Taken before the tap so the range below covers every second the recorder could have used
        // for its file name.
        val started = System.currentTimeMillis()
        val recorder = attach(chat, R.id.uiLlVoice)
        val dir = File(Environment.getExternalStorageDirectory(), "sthat/Audio")
        val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
        (started / 1000..System.currentTimeMillis() / 1000).map { File(dir, "AMSG_AU_5001_${format.format(Date(it * 1000))}.mp4") }.forEach {
            it.writeBytes(ByteArray(20_000) { 3 })
            // The retriever shadow then reports 4000 ms for that path, so code that reads the
            // duration sees a 4 s note.
            ShadowMediaMetadataRetriever.addMetadata(it.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        }
        // The finish tap comes after the files exist, so whatever the recorder reads on finish is
        // present.
        recorder.findViewById<View>(R.id.btn_audio_finish).performClick()
    }

    /** Taps a row of a chat screen's attachment dialog; answers the dialog's view (or that of the dialog opened next). */
    fun attach(activity: androidx.appcompat.app.AppCompatActivity, row: Int): android.view.View {
        val input = findAll(activity.window.decorView).filterIsInstance<com.stfalcon.chatkit.messages.MessageInput>().first()
        findAll(input).filterIsInstance<android.widget.ImageButton>().first { it.contentDescription == "Attach" }.performClick()
        // Gives the attachment dialog time to show before dialogView looks for it.
        idle(500)
        val dialog = dialogView(activity)
        dialog.findViewById<android.view.View>(row).performClick()
        idle(500)
        // If a DialogFragment is still added after the row's tap, the last one is returned, which
        // is the one opened by the row when the row opens another dialog.
        return if (activity.supportFragmentManager.fragments.any { it is androidx.fragment.app.DialogFragment && it.isAdded }) dialogView(activity) else dialog
    }

    /** Picks a photo from the gallery through a chat screen's attachment dialog; answers the photo's bytes. */
    fun pickPhoto(chat: androidx.appcompat.app.AppCompatActivity, row: Int, uri: android.net.Uri): ByteArray {
        // The bytes count up through 0 to 255 and wrap, so the caller can check the upload byte
        // for byte.
        val photo = ByteArray(40_000) { it.toByte() }
        attach(chat, row)
        // The pick request is read before the result is delivered, because receiveResult needs the
        // same intent the activity sent.
        val pick = shadowOf(chat).nextStartedActivityForResult
        // Registers the bytes with the content resolver shadow, so reading the URI returns the
        // photo.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, java.io.ByteArrayInputStream(photo))
        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
        return photo
    }

    fun dialogView(activity: androidx.appcompat.app.AppCompatActivity): android.view.View =
        activity.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().last().requireView()

    /** A view and every view under it. */
    fun findAll(view: android.view.View): List<android.view.View> =
        listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { findAll(view.getChildAt(it)) } else emptyList()

    /** The texts in a chat screen's message list, laid out at full size. */
    fun chatTexts(activity: android.app.Activity): List<String> {
        val list = findAll(activity.window.decorView).filterIsInstance<com.stfalcon.chatkit.messages.MessagesList>().first()
        // Exact 1080 by 4000 specs force the message list to lay out its rows; the texts returned
        // include those of hidden views.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return findAll(list).filterIsInstance<android.widget.TextView>().map { it.text.toString() }
    }

    /** The printer stand-in bound where the app looks for the printer service, and the app connected to it. */
    fun bindPrinter(printer: woyou.aidlservice.jiuiv5.PrinterStandIn = woyou.aidlservice.jiuiv5.PrinterStandIn()): woyou.aidlservice.jiuiv5.PrinterStandIn {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        // Maps the intent the app binds with to the given binder, so bindService connects to the
        // printer object passed in.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            android.content.Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService"),
            android.content.ComponentName("woyou.aidlservice.jiuiv5", "IWoyouService"), printer)
        // The connect call has to come after the mapping, or the bind has nothing to answer it.
        app.printer.PrinterManager.getInstance().connect(application)
        return printer
    }

    /** Opens a date field's picker, sets the day and confirms it. */
    fun pickDay(activity: android.app.Activity, field: Int, day: Calendar): DatePickerDialog {
        activity.findViewById<View>(field).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar months start at 0, as DatePickerDialog's do, so the values pass through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The idle lets any request that the confirm triggers answer.
        idle(1500)
        return picker
    }

    /** A rotation: the activity's state is saved, it is destroyed, and the same activity is built anew from that state. */
    fun <T : android.app.Activity> rotate(screen: org.robolectric.android.controller.ActivityController<T>): org.robolectric.android.controller.ActivityController<T> {
        val state = android.os.Bundle()
        // The calls follow the system's order: pause, stop, save the state, then destroy.
        val activity = screen.pause().stop().saveInstanceState(state).get()
        screen.destroy()
        // A new controller is built from the old intent and given the saved Bundle, so restored
        // state drives the new activity.
        return org.robolectric.Robolectric.buildActivity(activity.javaClass, activity.intent).setup(state)
    }

    /** Runs [block] with the default time zone set to [id], then restores the one before. */
    fun inTimeZone(id: String, block: () -> Unit) {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(id))
        try {
            block()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** AppPreferences keeps its instance across tests; bind it to this test's application. */
    fun freshPreferences() {
        // Setting the private static field to null makes the next access create a new instance
        // bound to the current test's application.
        app.intent.AppPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Frames drawn only as app time passes (every 16 ms), so that the endless attention animation
     * of a new-order card does not keep an idle of the main looper busy forever.
     */
    fun frameByTime() {
        // While paused, frames run only as looper time advances, at one frame per 16 ms.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }
}
