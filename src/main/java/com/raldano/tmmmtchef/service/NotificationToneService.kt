/*
 * Foreground service that loops a notification tone for new orders while the stored reschedule
 * flag is true, pausing it during calls and for snoozed orders. Realm-managed reschedule,
 * call-state and snooze objects are fetched at construction. onCreate creates the notification
 * channel, enters the foreground, attaches change listeners to those objects and registers a
 * snooze broadcast receiver. A timer started at construction refreshes new orders every 10
 * seconds. onStartCommand starts playback or, if the flag is already false, stops the service.
 */
package com.raldano.tmmmtchef.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.JobRescheduleDbModel
import com.raldano.tmmmtchef.db.CallStateDbModel
import com.raldano.tmmmtchef.db.SnoozeDbModel
import com.raldano.tmmmtchef.db.getCallStateFromDB
import com.raldano.tmmmtchef.db.getJobRescheduleStateFromDB
import com.raldano.tmmmtchef.db.getManagedCallStateFromDB
import com.raldano.tmmmtchef.db.getManagedJobRescheduleStateFromDB
import com.raldano.tmmmtchef.db.getManagedSnoozeFromDB
import com.raldano.tmmmtchef.db.getNewOrdersFromDB
import com.raldano.tmmmtchef.db.safeClose
import com.raldano.tmmmtchef.db.setSnoozeOffToDB

import app.intent.ServiceManager
import app.player.TonePlayer
import app.ui.extensions.logDebug

import io.realm.RealmChangeListener

import java.util.Timer
import java.util.TimerTask

class NotificationToneService : Service() {

    private val controller by lazy {
        TonePlayer(this)
    }

    private val jobRescheduleDb = getManagedJobRescheduleStateFromDB()
    private val callStateDb = getManagedCallStateFromDB()
    /**
     * Non-daemon timer started in init; tearDown and onDestroy cancel it, and it cannot be
     * restarted afterwards.
     */
    private val timer: Timer = Timer("OrderStatusTimer", false)
    private val snoozeDb = getManagedSnoozeFromDB()

    class ServiceStatusPollTask : TimerTask() {
        override fun run() {
            ServiceManager.refreshNewOrders()
        }
    }

    init {
        // The first refresh comes 10,000 ms after construction, then one every 10,000 ms at a
        // fixed rate.
        timer.scheduleAtFixedRate(ServiceStatusPollTask(), 10000, 10000)
    }

    /**
     * Created with the service, registered in onCreate and unregistered in onDestroy.
     */
    private val snoozeReceiver = SnoozeReceiver()

    private fun registerListeners() {
        jobRescheduleDb?.addChangeListener(object : RealmChangeListener<JobRescheduleDbModel> {
            override fun onChange(rescheduleState: JobRescheduleDbModel) {
                // A false flag stops the service; stopSelf leads to onDestroy, which closes the
                // Realms.
                if (!rescheduleState.reSchedule) {
                    tearDown()
                    controller.release()
                }
            }
        })

        callStateDb?.addChangeListener(object : RealmChangeListener<CallStateDbModel> {
            override fun onChange(callState: CallStateDbModel) {
                if (callState.isCallOnProgress) {
                    controller.pause()
                } else {
                    controller.resume()
                }
            }
        })

        snoozeDb?.addChangeListener(object : RealmChangeListener<SnoozeDbModel> {
            override fun onChange(snoozeState: SnoozeDbModel) {
                applySnooze(snoozeState)
            }
        })
    }

    private fun createChannel() {
        // Channel required for Android 8.0 and above only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id given to the NotificationCompat builder in
            // startForegroundNotification.
            val channelId = "1002"
            val channel = NotificationChannel(channelId, "RingTone", NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    // Keeps ringing while a snooze has ended or some new order is not snoozed
    private fun applySnooze(snoozeModel: SnoozeDbModel?) {
        if (snoozeModel == null) return
        // A single ended snooze is enough to resume, whatever the number of orders.
        val snooze = snoozeModel.snoozeList.any { it.isSnoozeEnded }
        if (snooze) {
            controller.resume()
        } else {
            // For example, 2 snooze entries against 3 new orders give 2 < 3, so the tone resumes;
            // 3 entries against 3 orders pause it.
            if (snoozeModel.snoozeList.size < getNewOrdersFromDB().size) {
                controller.resume()
            } else
                controller.pause()
        }
    }

    private fun tearDown() {
        timer.cancel()
        // Removes the ongoing notification before the service stops itself.
        stopForeground(true)
        stopSelf()
    }

    private fun closeRealms() {
        safeClose(jobRescheduleDb)
        safeClose(callStateDb)
        safeClose(snoozeDb)
    }

    private fun startForegroundNotification() {
        val builder = NotificationCompat.Builder(this, "1002")
        builder.setContentTitle(getString(R.string.app_name))
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setContentText(getString(R.string.msg_new_order_received))
        builder.setSmallIcon(R.drawable.ic_master_icon)
        // Ongoing, so the user cannot swipe the notification away while the service runs.
        builder.setOngoing(true)
        builder.setSound(null)
        startForeground(1, builder.build())
    }

    override fun onCreate() {
        logDebug("NotificationToneService: onCreate called")
        createChannel()
        startForegroundNotification()
        registerListeners()
        // The receiver clears the snooze for the order id sent with the "sa.raldano.snooze"
        // broadcast.
        registerReceiver(snoozeReceiver, IntentFilter("sa.raldano.snooze"))
    }

    override fun onDestroy() {
        closeRealms()
        timer.cancel()
        controller.release()
        val reschedule = getJobRescheduleStateFromDB()
        // tearDown runs again only when the flag is false; the timer was already cancelled above,
        // so that second cancel has no further effect.
        if (!reschedule) {
            tearDown()
        }
        // unregisterReceiver throws if the receiver is not registered; the try expression yields
        // that exception, which is printed instead of escaping onDestroy.
        try {
            unregisterReceiver(snoozeReceiver)
            null
        } catch (e: Exception) {
            e
        }?.printStackTrace()
        logDebug("NotificationToneService: onDestroy called")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebug("NotificationToneService: onStartCommand called")
        // The flag is read on every start command, so a redelivered intent rechecks it before any
        // playback.
        val reschedule = getJobRescheduleStateFromDB()
        if (reschedule) {
            controller.playLooping()
            val callDbModel = getCallStateFromDB()
            if (callDbModel?.isCallOnProgress == true)
                controller.pause()
        } else {
            tearDown()
        }
        // START_REDELIVER_INTENT has the system restart the service and redeliver the last intent
        // if the process is killed.
        return START_REDELIVER_INTENT
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        logDebug("NotificationToneService: onTaskRemoved called")
    }

    /**
     * A nested, non-inner class, so it holds no reference to the service and acts only through the
     * database call.
     */
    class SnoozeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Turn snooze off for the received order
            setSnoozeOffToDB(intent?.getStringExtra("key.order.id"))
        }
    }
}
