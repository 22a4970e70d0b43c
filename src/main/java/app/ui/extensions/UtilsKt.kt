/*
 * Shared UI and order helpers: view visibility toggles, UTC timestamp parsing and formatting,
 * logging, map intents and URLs, alarm-based order snoozing, and order status reporting through
 * the API client. The order conversion functions turn per-product lists of an order, matched by
 * index, into one item model per product. sendStatusEvent builds a status body from the stored
 * user profile and sends it asynchronously; a failed new-order report is also forwarded to a
 * webhook notifier. The date helpers return an empty string, or 0 for millis, on null or
 * unparsable input instead of throwing.
 */
package app.ui.extensions

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import app.common.enums.Language
import app.common.enums.OrderEvent
import app.common.enums.Outcome
import app.network.api.ChefApiService
import com.google.firebase.iid.FirebaseInstanceId
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.setSnoozeToDB
import com.raldano.tmmmtchef.model.DownloadPdfModel
import com.raldano.tmmmtchef.model.LiteItemModel
import com.raldano.tmmmtchef.model.LiteOrderItemModel
import com.raldano.tmmmtchef.model.LiteOrderModel
import com.raldano.tmmmtchef.model.OrderItemModel
import com.raldano.tmmmtchef.model.OrderModel
import com.raldano.tmmmtchef.model.StatusEventModel
import com.raldano.tmmmtchef.service.ApiModule
import com.raldano.tmmmtchef.service.SlackNotifier
import kotlinx.coroutines.suspendCancellableCoroutine
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * VISIBLE shows each view; hideViews uses GONE, which frees the view's layout space, while
 * makeViewsInvisible uses INVISIBLE, which hides the view but keeps its space.
 */
fun showViews(
  vararg views: View
) {
  for (v in views) {
    v.visibility = View.VISIBLE
  }
}


fun hideViews(
  vararg views: View
) {
  for (v in views) {
    v.visibility = View.GONE
  }
}

fun makeViewsInvisible(
  vararg views: View
) {
  for (v in views) {
    v.visibility = View.INVISIBLE
  }
}

/**
 * Creates an empty Bundle and runs block with it as receiver, so callers write the put calls
 * directly inside the lambda.
 */
fun buildBundle(
  block: Bundle.() -> Unit
): Bundle {
  return Bundle().apply {
    block()
  }
}

/**
 * A single instance for the whole process, created when this file's class is first loaded; every
 * caller of getDefaultDelayedRunner shares it.
 */
private val defaultDelayedRunner = DelayedRunner()

fun getDefaultDelayedRunner(): DelayedRunner {
  return defaultDelayedRunner
}



/**
 * Reads a UTC timestamp with milliseconds and a literal Z, parsed in GMT, and reformats it as day,
 * full month name and year in the device's default time zone; null or unparsable input yields an
 * empty string.
 */
fun formatDateLong(date: String?): String {
  val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply {
    timeZone = TimeZone.getTimeZone("GMT")
  }
  if (date == null) return emptyString()
  return try {
    val dateObject = inputFormat.parse(date)
    SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(dateObject)
  } catch (e: ParseException) {
    e.printStackTrace()
    emptyString()
  }
}

/**
 * Same input rules as formatDateLong, but the output adds the weekday and a 12-hour clock time
 * with an AM/PM marker.
 */
fun formatDateTimeWeekday(
  date: String?
): String {
  val inputFormat =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply {
    timeZone = TimeZone.getTimeZone("GMT")
  }
  if (date == null) return emptyString()
  return try {
    val dateObject = inputFormat.parse(date)
    SimpleDateFormat("EEEE, MMM d, yyyy hh:mm a", Locale.US).format(dateObject)
  } catch (e: ParseException) {
    e.printStackTrace()
    emptyString()
  }
}

/**
 * Like formatDateTimeWeekday, with an @ between the date and the time.
 */
fun formatDateWithAt(date: String?): String {
  val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply {
    timeZone = TimeZone.getTimeZone("GMT")
  }
  if (date == null) return emptyString()
  return try {
    val dateObject = inputFormat.parse(date)
    SimpleDateFormat("EEEE, MMM d, yyyy @ hh:mm a", Locale.US).format(dateObject)
  } catch (e: ParseException) {
    e.printStackTrace()
    emptyString()
  }
}

/**
 * Returns the epoch milliseconds of the UTC timestamp; both null and unparsable input return 0.
 */
fun parseDateToMillis(date: String?): Long {
  val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply {
    timeZone = TimeZone.getTimeZone("GMT")
  }
  if (date == null) return 0L
  return try {
    val dateObject = inputFormat.parse(date)
    dateObject.time
  } catch (e: ParseException) {
    e.printStackTrace()
    0L
  }
}

/**
 * English always takes primary; any other language prefers secondary, falls back to primary, and
 * gives an empty string when both are null.
 */
fun pickLocalizedText(language: Language, primary: String?, secondary: String?): String {
  if (language == Language.English) return primary.orEmpty()
  return secondary ?: primary.orEmpty()
}

/**
 * Marks the order as snoozed in the database, then sets an exact wall-clock alarm that wakes the
 * device after delay milliseconds (30 seconds by default) and broadcasts the order id. The alarm
 * is scheduled whatever setSnoozeToDB returns; that value is only logged and returned.
 */
fun Context.scheduleSnooze(
  orderId: String?,
  delay: Long = 30_000L,

  ): Boolean {
  val enabled = setSnoozeToDB(orderId)

  logDebug("Snooze: enabled = $enabled")
  val intent = Intent("sa.raldano.snooze").putExtra("key.order.id", orderId)

  // PendingIntents with equal actions and request codes match, so a random request code in 0..4999
  // keeps separate snoozes from usually replacing each other; FLAG_ONE_SHOT lets this one be sent
  // only once.
  val pendingIntent = PendingIntent.getBroadcast(
    /* context = */ this,
    /* requestCode = */ Random().nextInt(5000),
    /* intent = */ intent,
    /* flags = */ PendingIntent.FLAG_ONE_SHOT
  )


  val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
  alarmManager.setExact(
    /* type = */ AlarmManager.RTC_WAKEUP,
    /* triggerAtMillis = */ System.currentTimeMillis() + delay,
    /* operation = */ pendingIntent
  )
  return enabled
}

/**
 * If no profile is stored, the null pkid is converted to the text "null" rather than returned as
 * null.
 */
fun getCurrentUserId(): String = getUserProfileFromDB()?.pkid.toString()


fun getServiceClient(): ChefApiService = ApiModule.secondaryApi


fun openLocationInMaps(
  context: Context,
  latLng: String
) {
  // Builds a geo URI centred on latLng that also queries the same coordinates, so the map places a
  // pin there.
  val mapIntentUri = Uri.parse("geo:$latLng?q=$latLng")
  openInMaps(context, mapIntentUri)
}

fun openInMaps(
  context: Context,
  uri: Uri
) {
  // The intent is limited to the Google Maps package, so nothing opens when that app is absent;
  // the resolveActivity check avoids the ActivityNotFoundException that startActivity would
  // otherwise throw.
  val intent = Intent(Intent.ACTION_VIEW, uri).apply {
    setPackage("com.google.android.apps.maps")
  }
  if (intent.resolveActivity(context.packageManager) != null) {
    context.startActivity(intent)
  }
}


/**
 * Without args the message goes to Logger.d as is, even when null; with args it is used as a
 * format string and null becomes "Null".
 */
fun logDebug(message: String?, vararg args: Any?) {
  if (args.isEmpty()) {
    com.orhanobut.logger.Logger.d(message)
  } else {
    com.orhanobut.logger.Logger.d(
      /* message = */ message ?: "Null",
      /* args = */ *args
    )
  }
}

/**
 * Always passes args to Logger.e and replaces a null message with "Null".
 */
fun logError(message: String?, vararg args: Any?) {
  com.orhanobut.logger.Logger.e(
    /* message = */ message ?: "Null",
    /* args = */ *args
  )
}

/**
 * Static map image URL with one red marker at latLng, zoom level 20 and a 500x400 image size.
 */
fun buildStaticMapUrl(
  latLng: String
): String {
  return "https://maps.googleapis.com/maps/api/staticmap?zoom=20&size=500x400&markers=color:red|$latLng&key=YOUR_GOOGLE_MAPS_API_KEY"
}

/**
 * Splits millis into hours (wrapped at 24), minutes and seconds, dropping a zero part: 3,725,000
 * ms gives "01 h 02 m 05 s", 3,605,000 ms gives "01 h 05 s" with the zero minutes left out, and
 * 65,000 ms gives "01 m 05 s".
 */
fun formatDuration(
  millis: Long,
  divHour: String = "h",
  divMin: String = "m",
  divSec: String = "s"

): String {
  val hours = TimeUnit.MILLISECONDS.toHours(millis).toInt() % 24 // only check for 24 hours.
  val minutes = TimeUnit.MILLISECONDS.toMinutes(millis).toInt() % 60
  val seconds = TimeUnit.MILLISECONDS.toSeconds(millis).toInt() % 60
  val time: String
  if (hours == 0) {
    time = String.format(
      Locale.ENGLISH,
      "%02d $divMin %02d $divSec",
      minutes,
      seconds
    )
  } else if (minutes == 0) {
    time = String.format(Locale.ENGLISH, "%02d $divHour %02d $divSec", hours, seconds)
  } else {
    time = String.format(
      Locale.ENGLISH,
      "%02d $divHour %02d $divMin %02d $divSec",
      hours,
      minutes,
      seconds
    )
  }
  return time
}


/**
 * Sends the event code with the current user's id asynchronously; the enqueue callback acts only
 * on Outcome.Failure and ignores every other outcome.
 */
fun sendStatusEvent(
  orderId: String?,
  event: OrderEvent
) {
  val statusEvent = StatusEventModel(
    orderId = orderId,
    pkid = getCurrentUserId(),
    status = event.code,

  )
  (
    getServiceClient().updateOrderStatus(
      orderId = orderId.toString(),
      statusEvent = statusEvent
    )
  ).enqueue { _, response, result ->

    when (result) {

      Outcome.Failure -> {

        // Only a failed NEW_ORDER_RECEIVED report goes to the webhook notifier, with the response
        // serialised to JSON; every failure is logged.
        if (event == OrderEvent.NEW_ORDER_RECEIVED) {
          val notifier = SlackNotifier(ApiModule.slackWebhook)

          notifier.notifyOrderContactFailed(
            orderId = orderId ?: "Null", error = response.toJson() ?: "Null"
          )
        }


        logDebug("$response")
      }

      else -> {

      }

    }

  }
}

/**
 * Logs, then delegates to sendStatusEvent with the same order id and event.
 */
fun sendEndJourneyEvent(
  context: Context,
  orderId: String?,
  event: OrderEvent
) {
  Log.d("Utils", "sentStatusEvent: Initialized")
  context.apply {
    sendStatusEvent(orderId, event)
  }
}

/**
 * Turns the Firebase instance-id callback into a suspend call: success resumes with the token, or
 * with an empty string when it is absent, and a failed task resumes with its exception; exceptions
 * caught by the outer block are printed and replaced by an empty string.
 */
suspend fun getFirebaseToken(): String =
  try {
    suspendCancellableCoroutine<String> { cancelableCont ->
      FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
        if (task.isSuccessful) {
          cancelableCont.resume(task.result?.token.orEmpty())
        } else {
          cancelableCont.resumeWithException(
            task.exception ?: Throwable("Error obtaining firebase token")
          )
        }
      }
    }
  } catch (e: Exception) {
    e.printStackTrace()
    emptyString()
  }

/**
 * Multi-line text with the kernel version, build incremental, API level, CPU architecture, device,
 * model and product.
 */
fun getDeviceInfo(): String = "OS (kernel): ${System.getProperty("os.version")}(${Build.VERSION.INCREMENTAL})\n" +
  " API: ${Build.VERSION.SDK_INT}\n" +
  " Arch: ${System.getProperty("os.arch", "")}\n" +
  " Device: ${Build.DEVICE}\n" +
  " Model (Product): ${Build.MODEL}(${Build.PRODUCT})"

fun toLiteOrderItems(order: LiteOrderModel?): ArrayList<LiteOrderItemModel> {
  val liteOrderItems = arrayListOf<LiteOrderItemModel>()
  val englishNames = order?.products?.productNames ?: arrayListOf()
  val arabicNames = order?.products?.productArNames ?: arrayListOf()
  val liteItems = arrayListOf<LiteItemModel>()
  // The English name list sets how many items are built; every other per-product list is read at
  // the same index, and a missing options entry becomes an empty list.
  for (i in englishNames.indices) {
    liteItems.add(LiteItemModel(name = englishNames[i], arName = arabicNames[i]))
  }
  // The product lists are parallel: entry i of each list belongs to item i.
  for (i in liteItems.indices) {
    liteOrderItems.add(LiteOrderItemModel().apply {
      arName = liteItems[i].arName
      enName = liteItems[i].name
      cost = order?.products?.productCosts?.get(i)
      quantity = order?.products?.quantities?.get(i)
      originalCost = order?.products?.originalProductCosts?.get(i)
      productNotes = order?.products?.productNotes?.get(i)
      options = order?.products?.options?.get(i) ?: arrayListOf()
      meal = order?.products?.meals?.get(i)
    })
  }
  return liteOrderItems
}

fun toOrderItems(order: OrderModel?): ArrayList<OrderItemModel> {
  val items = order?.products?.items.orEmpty()
  val orderItems = arrayListOf<OrderItemModel>()
  for (i in items.indices) {
    // Builds one OrderItemModel per entry in products.items, combining the item's own names and
    // descriptions with the cost, quantity, notes, options and meal values at the same index in
    // the order's lists.
    orderItems.add(OrderItemModel().apply {
      arDescription = items[i].arProdDescription
      arName = items[i].arName
      enDescription = items[i].prodDescription
      enName = items[i].name
      id = items[i]._id
      orderId = order?._id

      cost = order?.products?.productCosts?.get(i)
      originalCost = order?.products?.originalProductCosts?.get(i)
      quantity = order?.products?.quantities?.get(i)
      productNotes = order?.products?.productNotes?.get(i)
      options = order?.products?.options?.get(i) ?: arrayListOf()
      meal = order?.products?.meals?.get(i)
      offer = items[i].offer

      // An item is on offer when its original cost is higher than the charged cost.
      val original = order?.products?.originalProductCosts?.get(i) ?: 0.0
      val charged = order?.products?.productCosts?.get(i) ?: 0.0
      // Missing costs count as 0.0: an original of 12.0 and a charge of 10.0 set isCostOffer to
      // true, while a missing original makes it false for any non-negative charge.
      isCostOffer = original.compareTo(charged) > 0
    })
  }
  return orderItems
}

/**
 * The createdAt model is serialised to JSON and percent-encoded with Uri.encode, so its braces and
 * quotes survive as a single query value.
 */
fun buildOrdersPdfUrl(createdAt: DownloadPdfModel, storeId: String?): String =
  "https://api.example/api/v3/orders?page=1&count=10000&products.storeId=$storeId&createdAt=${Uri.encode(createdAt.toJsonObject().toString())}&getPdf=true"

/**
 * Produces languageCode-countryCode-u- followed by the country code's hex code points, so "ar" and
 * "SA" give "ar-SA-u-0053-0041"; any exception yields an empty string.
 */
fun buildLocaleTag(
  languageCode: String?,
  countryCode: String?
): String {
  return try {
    "$languageCode-$countryCode-u-${
      toUnicodeExtension(countryCode)
    }"
  } catch (e: Exception) {
    ""
  }

}

/**
 * Each character as its four-digit hex code point, joined by '-': "05" gives "0030-0035".
 */
fun toUnicodeExtension(value: String?): String =
  value.toString().map { String.format(Locale.ENGLISH, "%04x", it.code) }.joinToString("-")

/**
 * Shared fallback that the date and token helpers return on null or failed input.
 */
fun emptyString(): String = ""
