/*
 * Turns the new-order alert on and off by updating a stored flag and starting a tone service. The
 * alert stops when that flag is cleared, which happens once the stored new orders run out.
 */
package app.push

import android.content.Context
import android.content.Intent
import android.os.Build
import com.raldano.tmmmtchef.db.clearSnoozeList
import com.raldano.tmmmtchef.db.deleteNewOrderFromDB
import com.raldano.tmmmtchef.db.getNewOrdersFromDB
import com.raldano.tmmmtchef.db.saveAndUpdateJobRescheduleToDB
import com.raldano.tmmmtchef.service.NotificationToneService

/**
 * Rings for new orders through NotificationToneService. The service and HomeActivity read the
 * stored reschedule flag: while it is set the tone plays, and clearing it stops the service (its
 * listener tears it down). The orders still ringing are the stored new-orders list.
 */
object RingtoneController {

    /**
     * Starts (or restarts) the tone service as it is. Callers check the reschedule flag first.
     * A running service is sent onStartCommand again, which starts the tone if it is paused.
     */
    fun start(context: Context) {
        val intent = Intent(context, NotificationToneService::class.java)
        // From Android O a start from the background must use startForegroundService, and the
        // service then has to move itself into the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(
            intent
        )
    }

    /**
     * Sets the reschedule flag, then starts the service. The new order itself is stored by the
     * caller.
     */
    fun startRingtone(context: Context) {
        saveAndUpdateJobRescheduleToDB(true)
        start(context)
    }

    /**
     * Removes the order from the new-orders list (every entry for it, as the same push may have
     * stored it twice) and drops its snooze entry. When no new order is left, the reschedule flag
     * is cleared, which stops the service.
     */
    fun stopRingtone(orderId: String?) {
        // Repeats until deleteNewOrderFromDB reports that nothing was deleted, removing duplicate
        // entries one at a time.
        do {
            val deleted = deleteNewOrderFromDB(orderId)
        } while (deleted)
        clearSnoozeList()
        // Checked after the deletions, so the flag stays set while any other new order remains.
        if (getNewOrdersFromDB().isEmpty()) {
            saveAndUpdateJobRescheduleToDB(false)
        }
    }
}
