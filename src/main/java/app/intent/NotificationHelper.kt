/*
 * Posts a single app notification that opens an activity when tapped, from either a caller-built
 * Intent or an activity class. The two public shortcut methods pass no title and forward to the
 * two post methods. Both post methods follow the same sequence: clear this app's notifications,
 * make sure the "Orders" channel exists, apply optional launch flags, wrap the Intent in a
 * PendingIntent, then build and post a big-text notification under a random id. On Android 8 and
 * later the channel must exist before posting, because the builder refers to it by id.
 */
package app.intent

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import app.ui.extensions.addClearTaskFlag
import app.ui.extensions.addClearTopFlag
import com.raldano.tmmmtchef.R

object NotificationHelper {
    /**
     * On API 26 and later a notification is not shown unless its channel exists. Registering the
     * same id again on every post does not create a duplicate channel. This id must stay equal to
     * the one passed to each NotificationCompat.Builder below.
     */
    private fun createChannel(ctx: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Orders"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("1001", name, importance)
            val notificationManager = ctx.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun loadIcon(ctx: Context, resId: Int): Bitmap {
        return BitmapFactory.decodeResource(ctx.resources, resId)
    }

    /**
     * Math.random() lies in [0, 1), so after scaling, adding 1 and truncating, the id falls
     * between 1 and 5000; for example 0.5 gives 2501.
     */
    private fun randomNotificationId() = (Math.random() * 5000 + 1).toInt()

    fun showIntent(context: Context, message: String, intent: Intent, launchFlags: LaunchFlags? = null, largeIconRes: Int? = null) {
        postNotification(context, null, message, intent, launchFlags, largeIconRes)
    }

    fun showClass(context: Context, message: String, clazz: Class<out Any>, launchFlags: LaunchFlags? = null, largeIconRes: Int? = null) {
        postClassNotification(context, null, message, clazz, launchFlags, largeIconRes)
    }

    fun postNotification(
        context: Context,
        subject: String?,
        message: String,
        intent: Intent,
        launchFlags: LaunchFlags?,
        largeIconRes: Int?,
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clearing every notification this app has posted first leaves only the one posted below
        // on screen.
        notificationManager.cancelAll()
        createChannel(context)
        // A null value leaves the Intent's flags as the caller set them; otherwise exactly one of
        // the two extension calls adds its flag.
        launchFlags?.let {
            when (it) {
                LaunchFlags.CLEAR_TASK -> intent.addClearTaskFlag()
                LaunchFlags.CLEAR_TOP -> intent.addClearTopFlag()
            }
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are replaced by this Intent's, so a tap delivers the newest
        // extras.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(context, "1001")
        val bigText = NotificationCompat.BigTextStyle()
        bigText.bigText(message)
        notificationBuilder.setStyle(bigText)
        notificationBuilder.setContentText(message)
        // Auto-cancel removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setSmallIcon(R.drawable.ic_master_icon)
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        subject?.let {
            notificationBuilder.setContentTitle(it)
        }
        // The resource is decoded into a Bitmap only when an id is given; without one the
        // notification shows just the small icon.
        largeIconRes?.let {
            notificationBuilder.setLargeIcon(loadIcon(context, it))
        }
        val notification = notificationBuilder.build()
        notificationManager.notify(randomNotificationId(), notification)
    }

    fun postClassNotification(
        context: Context,
        subject: String?,
        message: String,
        clazz: Class<*>,
        launchFlags: LaunchFlags?,
        largeIconRes: Int?,
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        createChannel(context)
        // Builds an explicit Intent for the given class; every later step matches
        // postNotification.
        val intent = Intent(context, clazz)
        launchFlags?.let {
            when (it) {
                LaunchFlags.CLEAR_TASK -> intent.addClearTaskFlag()
                LaunchFlags.CLEAR_TOP -> intent.addClearTopFlag()
            }
        }
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(context, "1001")
        val bigText = NotificationCompat.BigTextStyle()
        bigText.bigText(message)
        notificationBuilder.setStyle(bigText)
        notificationBuilder.setContentText(message)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setSmallIcon(R.drawable.ic_master_icon)
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        subject?.let {
            notificationBuilder.setContentTitle(it)
        }
        largeIconRes?.let {
            notificationBuilder.setLargeIcon(loadIcon(context, it))
        }
        val notification = notificationBuilder.build()
        notificationManager.notify(randomNotificationId(), notification)
    }

    enum class LaunchFlags { CLEAR_TASK, CLEAR_TOP }
}
