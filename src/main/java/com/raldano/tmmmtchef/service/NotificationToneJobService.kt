/*
 * Plays a looping notification tone as a scheduled job for as long as the stored reschedule flag
 * stays true, pausing it during calls. Realm-managed reschedule and call-state objects are fetched
 * when the service object is constructed, and onStartJob attaches change listeners to them. A flag
 * turning false then finishes the job, and a call starting or ending pauses or resumes the player.
 * A timer started in the constructor refreshes new orders on its own schedule, whether or not the
 * job plays. Every stop path cancels that timer and closes both Realm objects.
 */
package com.raldano.tmmmtchef.service

import android.app.job.JobParameters
import android.app.job.JobService

import com.raldano.tmmmtchef.db.CallStateDbModel
import com.raldano.tmmmtchef.db.JobRescheduleDbModel
import com.raldano.tmmmtchef.db.getCallStateFromDB
import com.raldano.tmmmtchef.db.getJobRescheduleStateFromDB
import com.raldano.tmmmtchef.db.getManagedCallStateFromDB
import com.raldano.tmmmtchef.db.getManagedJobRescheduleStateFromDB
import com.raldano.tmmmtchef.db.safeClose

import app.intent.ServiceManager
import app.player.TonePlayer
import app.ui.extensions.logDebug

import io.realm.RealmChangeListener

import java.util.Timer
import java.util.TimerTask

class NotificationToneJobService : JobService() {

    private val controller by lazy {
        TonePlayer(this)
    }

    private val jobRescheduleDb = getManagedJobRescheduleStateFromDB()
    private val callStateDb = getManagedCallStateFromDB()
    /**
     * Non-daemon timer started in init, so polling begins as soon as the service object exists;
     * once cancelled, a Timer cannot be scheduled again.
     */
    private val timer: Timer = Timer("OrderStatusTimer", false)

    class StatusPollTask : TimerTask() {
        override fun run() {
            ServiceManager.refreshNewOrders()
        }
    }

    init {
        // The first refresh comes 20,000 ms after construction, then one every 10,000 ms at a
        // fixed rate, so delayed runs are caught up in quick succession.
        timer.scheduleAtFixedRate(StatusPollTask(), 20000, 10000)
    }

    private fun registerListeners(parameters: JobParameters?) {
        jobRescheduleDb?.addChangeListener(object : RealmChangeListener<JobRescheduleDbModel> {
            override fun onChange(rescheduleState: JobRescheduleDbModel) {
                // When the flag turns false, the job stops polling, tells the scheduler not to
                // reschedule, frees the player and closes the Realms this listener is attached to.
                if (!rescheduleState.reSchedule) {
                    timer.cancel()
                    jobFinished(parameters, false)
                    controller.release()
                    closeRealms()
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
    }

    private fun closeRealms() {
        safeClose(jobRescheduleDb)
        safeClose(callStateDb)
    }

    override fun onStartJob(parameters: JobParameters?): Boolean {
        logDebug("NotificationToneJobService: onStartJob")
        registerListeners(parameters)
        val reschedule = getJobRescheduleStateFromDB()
        if (reschedule) {
            // The current call state is checked once after playback starts, because the call
            // listener reacts only to later changes.
            controller.playLooping()
            val callDbModel = getCallStateFromDB()
            if (callDbModel?.isCallOnProgress == true)
                controller.pause()
        } else {
            timer.cancel()
            closeRealms()
            jobFinished(parameters, reschedule)
        }
        // Returning true keeps the job running until jobFinished is called; false ends it at once.
        return reschedule
    }

    override fun onStopJob(parameters: JobParameters?): Boolean {
        logDebug("NotificationToneJobService: onStopJob")
        timer.cancel()
        controller.release()
        // The flag is read before the Realms are closed, so the job is rescheduled only if ringing
        // should continue.
        val reschedule = getJobRescheduleStateFromDB()
        closeRealms()
        jobFinished(parameters, reschedule)
        return reschedule
    }
}
