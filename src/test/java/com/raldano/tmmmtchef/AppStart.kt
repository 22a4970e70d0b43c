/*
 * Runs the app's start the way a launcher would and reports where it ends up. It resolves the
 * package's launch intent and builds that activity. It then runs the main looper, and follows each
 * activity the current one starts until one starts nothing. It prints that last activity's class
 * name and its shown texts, then the texts of the latest dialog if it is still showing.
 */
package com.raldano.tmmmtchef

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiStandIn
import java.time.Duration

/**
 * The app's start, as its host would run it: the API stand-in in-process, the manifest's launcher
 * with the real MyApplication, the main looper run through the delays, then the screen that ends
 * up showing with its visible texts. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // ApiStandIn has to be serving before the first activity is built, because setup() runs
        // the activity's creation, so any request made there finds it running.
        ApiStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // Each turn builds the activity the previous turn saw started, so a chain such as launcher
        // to login to home takes three turns; the loop ends on the first activity that starts
        // nothing.
        while (intent != null) {
            val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            // Twenty rounds of 500 ms of looper time and 100 ms of real sleep give 10 s of posted
            // delays and about 2 s for answers computed on other threads to come back.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(100) }
            // nextStartedActivity consumes the recorded start, so null here means this activity
            // started nothing and is the one reported.
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screen: ${activity!!.javaClass.simpleName}")
        printTexts(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("Dialog:"); printTexts(it.window!!.decorView) }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        // A text view with blank text still prints if it has a hint, and then the hint is printed
        // instead.
        if (view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank())) println("  ${view.text.ifBlank { view.hint }}")
        // Children are walked only after the isShown check, so a hidden group drops its whole
        // subtree.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
