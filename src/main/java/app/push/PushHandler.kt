/*
 * Receives push payloads as JSON in an intent extra and decodes them with Gson into a PushModel.
 * Each message type then triggers its own work: storing order pushes, updating badge counts,
 * ringing for new orders, showing notifications or toasts, starting the ping service or logging
 * out. onPushReceived is the entry point and must come first, since it sets the application
 * context every other step uses. Whether an alert becomes a system notification depends on the
 * background state stored in the database.
 */
package app.push

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import app.common.enums.OrderEvent
import app.intent.NotificationHelper
import app.intent.NotificationHelper.LaunchFlags
import app.intent.ServiceManager
import app.ui.extensions.logDebug
import app.ui.extensions.logoutFromBackground
import app.ui.extensions.sendEndJourneyEvent
import app.ui.extensions.toast
import com.google.gson.Gson
import com.raldano.tmmmtchef.activity.ChatSupportActivity
import com.raldano.tmmmtchef.activity.HomeActivity
import com.raldano.tmmmtchef.activity.RouterActivity
import com.raldano.tmmmtchef.db.BannerPushDBModel
import com.raldano.tmmmtchef.db.OrderPushDbModel
import com.raldano.tmmmtchef.db.PushListenerDbModel
import com.raldano.tmmmtchef.db.getBackgroundStateFromDB
import com.raldano.tmmmtchef.db.getBadgeFromDB
import com.raldano.tmmmtchef.db.getPushListenerFromDB
import com.raldano.tmmmtchef.db.isOrderInQueue
import com.raldano.tmmmtchef.db.queueReceiptPrinting
import com.raldano.tmmmtchef.db.saveAndUpdateNewOrdersToDB
import com.raldano.tmmmtchef.db.saveAndUpdateOrdersPushToDB
import com.raldano.tmmmtchef.db.saveBannerToDB
import com.raldano.tmmmtchef.db.saveOrderBadgeToDB
import com.raldano.tmmmtchef.db.savePushListenerToDB
import com.raldano.tmmmtchef.db.saveSupportBadgeToDB
import com.raldano.tmmmtchef.dialog.ChatSupportDialogActivity
import com.raldano.tmmmtchef.logging.SlackMessenger
import com.raldano.tmmmtchef.logging.SlackTag
import com.raldano.tmmmtchef.model.PushModel
import com.raldano.tmmmtchef.service.PingUpdateService

/**
 * Only the application context is kept in this object, assigned in onPushReceived.
 */
@SuppressLint("StaticFieldLeak")
object PushHandler {

    /**
     * Reassigned on every push; reading it before the first push throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    /**
     * Decides whether a livechat push opens the support dialog at once or goes through the alert
     * path.
     */
    private var chatDialogEnabled : Boolean = true

    private fun logError(errorText: String?) {
        logDebug(errorText)
    }

    /**
     * Only the data extra is handled. Without it, the error extra is logged and nothing else runs,
     * not even the report.
     */
    fun onPushReceived(context: Context, intent: Intent) {
        appContext = context.applicationContext
        val data: String? = intent.getStringExtra("data")
        if (data != null) {
            handlePushData(data)
        } else {
            logError(intent.getStringExtra("error"))
        }
    }


    private fun handlePushData(data: String) {

        // Gson returns null for empty input, hence the null check. A type that matches no branch
        // leads only to the report.
        val pushModel: PushModel? = Gson().fromJson<PushModel>(data, PushModel::class.java)

        logDebug("Push Model: $pushModel")

        if (pushModel != null) {

            val pushType: String? = pushModel.type

            if (pushType != null) {

                when (pushType) {

                    "neworderreq" -> {
                        // The journey event is sent and the order saved before the ringtone
                        // starts. With showAlert false, the alert is shown only while the app is
                        // in the background.
                        sendEndJourneyEvent(appContext,pushModel.orderid,
                            OrderEvent.NEW_ORDER_RECEIVED)
                        saveAndUpdateNewOrdersToDB(pushModel.orderid)
                        RingtoneController.startRingtone(appContext)
                        saveOrderPush(pushModel)
                        showRouterAlert(pushModel.alert, RouterActivity::class.java, false,
                                LaunchFlags.CLEAR_TASK)
                    }

                    "truck_loaded" -> {
                        saveOrderPush(pushModel)
                        showRouterAlert(pushModel.alert, RouterActivity::class.java, false,
                            LaunchFlags.CLEAR_TASK)
                    }

                    "offline" -> {
                        saveOrderPush(pushModel)
                    }

                    "order_expired" -> {
                        saveOrderPush(pushModel)
                        showRouterAlert(pushModel.alert, RouterActivity::class.java, false,
                                LaunchFlags.CLEAR_TASK)
                    }

                    "foodready" -> {
                        saveOrderPush(pushModel)
                        showRouterAlert(pushModel.alert, RouterActivity::class.java, false,
                                LaunchFlags.CLEAR_TASK)
                    }

                    "proposalaccept_response" -> {

                        // The queue check keeps a repeated acceptance push from being stored and
                        // queued for printing twice.
                        if(!isOrderInQueue(pushModel.orderid)) {
                            saveOrderPush(pushModel)
                            queueReceiptPrinting(pushModel.orderid)
                        }
                    }

                    "promotion" -> {
                        // The raw JSON, not the PushModel, is passed on so it can be parsed as a
                        // banner.
                        saveBannerPush(data)
                    }

                    "order_cancelled" -> {
                        // The order's ringtone is stopped first, so a cancelled order stops
                        // ringing even when its alert is empty.
                        RingtoneController.stopRingtone(pushModel.orderid)
                        saveOrderPush(pushModel)
                        showRouterAlert(pushModel.alert, RouterActivity::class.java, false,
                                LaunchFlags.CLEAR_TASK)
                    }

                    "chat" -> {
                        incrementOrderBadge(pushModel.orderid)
                        showAlert(pushModel.alert, Intent(appContext, HomeActivity::class.java),LaunchFlags.CLEAR_TOP)
                    }
                    "livechat" -> {
                        incrementSupportBadge()
                        // When enabled, the dialog opens at once. NEW_TASK is required to start an
                        // activity from an application context.
                        if(chatDialogEnabled) {
                            appContext.startActivity(
                                Intent(
                                    appContext,
                                    ChatSupportDialogActivity::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        } else {
                            showRouterAlert(pushModel.alert, ChatSupportActivity::class.java, false,
                                LaunchFlags.CLEAR_TOP)
                        }
                    }

                    "forcelogout" -> {
                        forceLogout()
                    }

                    "WAKE_CONFIG" -> {
                        // PING starts the ping service. Any other mode is handed over as log
                        // configuration, and a null mode arrives there as the text "null".
                        if(pushModel.mode == "PING"){
                            startPingService(appContext)
                        } else {
                            ServiceManager.refreshLogConfiguration(pushModel.mode.toString())
                        }
                    }

                    "CAPTAIN_ACCEPTED" -> {
                        saveOrderPush(pushModel)
                        // With showAlert true, a foreground app gets the alert as a toast.
                        showRouterAlert(pushModel.alert, RouterActivity::class.java, true,
                                LaunchFlags.CLEAR_TASK)
                    }

                    "CHECK_PUSH_FEEDBACK" -> {
                        // A missing feedback URL is posted as an empty string.
                        val feedbackUrl: String = pushModel.feedbackUrl?: ""
                        ServiceManager.postToServer(url = feedbackUrl)
                    }

                    "orderended" -> {
                        saveOrderPush(pushModel)
                        showRouterAlert(pushModel.alert, RouterActivity::class.java, true,
                                LaunchFlags.CLEAR_TASK)
                    }
                }
            }
        }

        // Runs for every payload that parses without an exception, including a null model and
        // unknown types.
        SlackMessenger.sendMessage("Push Recieved",
            pushModel?.type, null, SlackTag.PUSH)
    }

    private fun incrementOrderBadge(orderId: String?) {
        val badge = getBadgeFromDB()
        // Counts are kept per order id. For example, a stored count of 2 becomes 3, while an order
        // with no entry, or no badge record at all, starts from 0 and saves 1.
        val previousOrderCount = badge?.orderCounts?.find { it.orderId == orderId }?.orderCount ?: 0
        val newCount = previousOrderCount.inc()
        saveOrderBadgeToDB(newCount, orderId)
    }

    private fun incrementSupportBadge() {
        val badge = getBadgeFromDB()
        // Same rule as the order badge but with one shared count: a missing badge record saves 1.
        val previousCount : Int = badge?.supportCount ?: 0
        val newCount = previousCount.inc()
        saveSupportBadgeToDB(newCount)
    }

    private fun saveOrderPush(pushModel: PushModel) {
        saveAndUpdateOrdersPushToDB(
            OrderPushDbModel(
                pushModel.orderid,
                pushModel.pushId,
                pushModel.alert,
                pushModel.userPkid,
                pushModel.type,
                pushModel.badge
            )
        )
    }

    private fun saveBannerPush(pushText: String) {
        val bannerModel: BannerPushDBModel? = Gson().fromJson<BannerPushDBModel>(pushText,
            BannerPushDBModel::class.java)
        bannerModel?.let { saveBannerToDB(it) }
        // After saving, the push listener's bannerReceived flag is set and saved. Nothing happens
        // when no listener record exists.
        val pushListener: PushListenerDbModel? = getPushListenerFromDB()
        pushListener?.let {
            it.bannerReceived = true
            savePushListenerToDB(it)
        }
    }

    private fun forceLogout() {
        appContext.logoutFromBackground()
    }

    /**
     * Unlike showRouterAlert, this posts a notification whatever the background state, but never
     * for an empty alert.
     */
    private fun showAlert(alert: String?, intent: Intent, launchFlag: LaunchFlags) {
        if (!alert.isNullOrEmpty())
            NotificationHelper.showIntent(appContext, alert, intent, launchFlag)
    }

    /**
     * Empty alerts show nothing. In the background the alert becomes a notification that opens
     * classToOpen. In the foreground it is a toast only when showAlert is true, and otherwise
     * nothing is shown.
     */
    private fun showRouterAlert(alert: String?, classToOpen: Class<*>, showAlert: Boolean, launchFlag: LaunchFlags) {
        if (!alert.isNullOrEmpty())
            if (getBackgroundStateFromDB()) {
                NotificationHelper.showClass(appContext, alert, classToOpen, launchFlag)
            } else if (showAlert){
                appContext.toast(alert)
            }
    }

    /**
     * From Android O, a start while the app is in the background has to be a foreground service
     * start, and the service must then call startForeground. The action tells the service to begin
     * updates.
     */
    public fun startPingService(context: Context){
        val serviceIntent = Intent(context, PingUpdateService::class.java)
        serviceIntent.action = PingUpdateService.UpdateAction.START_UPDATE.name
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            context.startForegroundService(serviceIntent)
        else
            context.startService(serviceIntent)
    }

    /**
     * Takes effect from the next livechat push.
     */
    public fun setChatDialogEnabled(enabled: Boolean) {
        this.chatDialogEnabled = enabled
    }

}
