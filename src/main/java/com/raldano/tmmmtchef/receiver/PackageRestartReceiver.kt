/*
 * Starts the ringtone through RingtoneController when a package-restarted broadcast arrives while
 * the stored job reschedule flag is true; any other broadcast, or a false flag, does nothing.
 */
package com.raldano.tmmmtchef.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.raldano.tmmmtchef.db.getJobRescheduleStateFromDB

import app.push.RingtoneController

class PackageRestartReceiver:BroadcastReceiver(){

    override fun onReceive(context: Context, intent: Intent) {
        if(intent.action == Intent.ACTION_PACKAGE_RESTARTED && getJobRescheduleStateFromDB()){
          RingtoneController.startRingtone(context)
        }
    }

}
