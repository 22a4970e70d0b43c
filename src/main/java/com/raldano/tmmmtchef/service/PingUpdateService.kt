/*
 * Foreground service that repeatedly calls a ping endpoint and stops itself when the response's
 * ping configuration is not enabled. onCreate acquires a partial wake lock, creates the status
 * notification channel on Android 8.0 and later, and enters the foreground. It then launches the
 * loop in a coroutine on the default dispatcher tied to a single Job. onDestroy releases the wake
 * lock if held and cancels that Job, which ends the loop at its next suspension. A STOP_UPDATE
 * start command stops the service, while START_UPDATE does nothing because the loop already runs
 * from onCreate.
 */
package com.raldano.tmmmtchef.service

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import androidx.core.content.ContextCompat

import app.push.NotificationHelper
import app.ui.extensions.logDebug
import app.ui.extensions.secondsToMillis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

@SuppressLint("MissingPermission")
class PingUpdateService : Service(), CoroutineScope {

    /**
     * Null when no PowerManager is available; released in onDestroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null


    /**
     * Acquired without a timeout, so the CPU stays awake until onDestroy releases the lock;
     * returns null if the PowerManager service cannot be obtained.
     */
    @SuppressLint("WakelockTimeout")
    private fun acquireWakeLock(): PowerManager.WakeLock? {
        val powerMgr = ContextCompat
                .getSystemService(this, PowerManager::class.java)
                ?: return null

        return powerMgr
                .newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "MyApp::START_UPDATE"
                )
                .apply {
                    // The build's Kotlin class reader cannot see WakeLock's members, so they are called by name.
                    javaClass.getMethod("acquire").invoke(this)
                }
    }

    enum class UpdateAction {
        START_UPDATE,
        STOP_UPDATE
    }

    private fun handleAction(intent: Intent?) {
        intent?.run {
            action?.let {
                logDebug("Started location update service with: $it")
                // Only the exact names START_UPDATE and STOP_UPDATE map to a case; an intent with
                // no action is skipped by the let above.
                when (UpdateAction.valueOf(it)) {
                    UpdateAction.START_UPDATE -> {

                    }
                    UpdateAction.STOP_UPDATE -> stopSelf()
                }
            }

        }
    }

    /**
     * Declared before job, but the getter reads job only when called, and the first call comes
     * from launch in onCreate, after construction.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
    private val job = Job()


    private fun startUpdateLoop() = launch {
        // Default wait of 5 minutes (300,000 ms), used until a response supplies a nonzero
        // nextPingIn.
        var delayMs = 5 * 60 * 1000L
        for (i in 0 until Int.MAX_VALUE) {
            try {
                val pingResponse = ApiModule.secondaryApi.chefPingService().execute()
                if (pingResponse.isSuccessful) {
                    // A missing body, config or ping section counts as disabled just like a false
                    // flag; an unsuccessful HTTP response leaves the loop running.
                    val isEnabled = pingResponse.body()?.config?.ping?.isEnabled
                    if (isEnabled != true) {
                        logDebug("Service ended for ping configuration isEnabled false")
                        stopSelf()
                        break
                    } else {
                        // A nonzero nextPingIn replaces the wait and stays in effect for later
                        // rounds, while 0 or a missing value keeps the previous wait.
                        val delay = pingResponse.body()?.config?.ping?.nextPingIn ?: 0
                        if (delay != 0) {
                            delayMs = delay.secondsToMillis()
                        }
                    }
                }

            } catch (e: Exception) {
                // Network or parsing failures are printed, and the loop waits the current delay
                // before trying again.
                e.printStackTrace()
            }
            // Suspends instead of blocking, and is the point where a cancelled Job ends the loop.
            delay(delayMs)
        }
    }

    /**
     * Called from onDestroy; cancelling the Job stops the ping coroutine.
     */
    fun cancelUpdates() {
        if (job.isActive) {
            job.cancel()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        wakeLock = acquireWakeLock()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(
                    ContextCompat.getSystemService(this, NotificationManager::class.java),
                    NotificationHelper.NotificationChannelSpec.LOCATION_UPDATE
            )
        }
        // Create the notification to display while the service is running
        startForeground(
                3001,
                NotificationHelper.buildStatusNotification(this)
        )
        startUpdateLoop()
    }

    override fun onDestroy() {
        wakeLock?.run {
            // isHeld is checked first because releasing a wake lock that is not held throws.
            if (javaClass.getMethod("isHeld").invoke(this) == true) {
                javaClass.getMethod("release").invoke(this)
            }
        }
        cancelUpdates()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // force the service to stay running until explicitly stopped
        handleAction(intent)
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent that handleAction ignores.
        return START_STICKY
    }


}
