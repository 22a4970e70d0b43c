/*
 * Declares the notification channel and group the app posts under, and builds the status
 * notification. Each channel spec carries its group, so registering a channel also registers its
 * group first. buildStatusNotification only names the LOCATION_UPDATE channel id. On Android O and
 * later, createChannel must have registered that spec before the notification is posted.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.raldano.tmmmtchef.R

object NotificationHelper {

    /**
     * Group ids gather channels together in the system settings; only IMPORTANT is used by a
     * channel here.
     */
    enum class NotificationGroup(val groupId: String, val groupName: String ) {
        IMPORTANT("CG_101", "Important"),
        UPDATES("CG_102", "Updates")
    }

    enum class NotificationChannelSpec(
        val channelId: String,
        val channelName: String,
        val importance : Int,
        val showBadge: Boolean,
        val group: NotificationGroup) {

        /**
         * Low importance and no badge, for the ongoing location status notification.
         */
        LOCATION_UPDATE(
            "CH_101", "Location update",
            NotificationManager.IMPORTANCE_LOW, false,
            NotificationGroup.IMPORTANT)
    }

    /**
     * A null manager skips both registrations but still builds the objects. NotificationChannel
     * exists only from API 26, so this must not run on older versions.
     */
    public fun createChannel (notificationManager: NotificationManager?, channel: NotificationChannelSpec) {

        val notificationGroup = NotificationChannelGroup(
            channel.group.groupId,
            channel.group.groupName)

        if (notificationManager != null) {
            notificationManager.createNotificationChannelGroup(notificationGroup)
        }

        val notificationChannel = NotificationChannel(
            channel.channelId,
            channel.channelName,
            channel.importance)
        notificationChannel.setGroup(channel.group.groupId)
        notificationChannel.setShowBadge(channel.showBadge)

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel)
        }

    }


    /**
     * The content comes entirely from the notification_status_online layout; no title or text is
     * set.
     */
    public fun buildStatusNotification(context: Context): Notification {

        val notificationLayout =
            RemoteViews(context.packageName, R.layout.notification_status_online)


        val builder = NotificationCompat.Builder(context, NotificationChannelSpec.LOCATION_UPDATE.channelId)
        builder.setCustomContentView(notificationLayout)
        builder.setSmallIcon(R.mipmap.ic_launcher)

        // setCategory is available from Lollipop; on older versions the sound is cleared instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory("service")
        } else {
            builder.setSound(null);
        }


        return builder.build()
    }

}
