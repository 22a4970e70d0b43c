/*
 * Screen for exporting orders as a PDF over a chosen date range. Each card opens a date picker
 * limited to the last 30 days, and the picked day is stored as a UTC timestamp string in fromDate
 * or toDate. The download button does something only once both dates are set. It then builds the
 * URL from the dates and the profile's restaurant id, and queues it with the system
 * DownloadManager along with the profile token. After queueing, it clears both dates so the next
 * export starts fresh.
 */
package com.raldano.tmmmtchef.activity

import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.ui.extensions.buildOrdersPdfUrl
import app.ui.extensions.formatDateLong
import app.ui.extensions.isNotNull
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.model.DownloadPdfModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class DownloadPdfActivity : BaseActivity() {

    /**
     * Fetched from the system only when a download starts, so it stays null until then.
     */
    private var downloadManager: DownloadManager? = null
    /**
     * Null until picked and again after every queued download; startDownload checks both.
     */
    private var fromDate: String? = null
    private var toDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders_export)
        val toolbar = findViewById<Toolbar>(R.id.uiToolbar)
        setupToolbar(toolbar,true)
        setListeners()

    }

    private fun setListeners() {

        findViewById<AppCompatButton>(R.id.uiBtnDownload).setOnClickListener {
            onDownloadClicked()
        }

        findViewById<CardView>(R.id.uiCvFrom).setOnClickListener {
            pickDate(findViewById(R.id.uiTvFrom), true)
        }

        findViewById<CardView>(R.id.uiCvTo).setOnClickListener {
            pickDate(findViewById(R.id.uiTvTo), false)
        }
    }


    private fun onDownloadClicked() = startDownload()

    private fun setFromDate(value: String?) { fromDate = value }
    private fun setToDate(value: String?) { toDate = value }

    /**
     * The flag tells the picker which field and which end of the day to fill.
     */
    private fun pickDate(view: AppCompatTextView, isFrom: Boolean) {
        showDatePicker(view, isFrom)
    }
    /**
     * Puts the placeholder labels back and clears both dates, so the labels never show a range
     * that is no longer stored.
     */
    private fun resetDateLabels() {
        findViewById<TextView>(R.id.uiTvFrom).text = getString(R.string.str_date_from)
        findViewById<TextView>(R.id.uiTvTo).text = getString(R.string.str_date_to)
        fromDate = null
        toDate = null
    }
    private fun startDownload() {
        // With either date missing, the tap does nothing and shows no message.
        if (fromDate.isNotNull() && toDate.isNotNull()) {
            val downloadPdfModel = DownloadPdfModel(fromDate, toDate)
            // Null when no profile or restaurant code is stored; it is passed to the URL builder
            // as is.
            val restaurantId = getUserProfileFromDB()?.restaurantCode?._id

            downloadManager =
                this@DownloadPdfActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            downloadManager?.enqueue(
                DownloadManager.Request(
                    Uri.parse(
                        buildOrdersPdfUrl(
                            downloadPdfModel,
                            restaurantId
                        )
                    )
                ).apply {
                    // The token is read fresh from the stored profile for each request.
                    addRequestHeader(
                        "Authorization",
                        buildAuthHeader()
                    )
                    // The system notification stays visible while downloading and after
                    // completion.
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                }
            )

            // The range is cleared right after queueing, before the download finishes.
            resetDateLabels()
        }
    }

    private fun buildAuthHeader(): String =
        "Bearer ${getUserProfileFromDB()?.token}"



    private fun showDatePicker(view: AppCompatTextView, isFrom: Boolean) {
        // The calendar starts at now, which sets the dialog's initial day.
        val calendar = Calendar.getInstance()
        DatePickerDialog(
            this,
            { _, year, month, day ->
                // From is the start of the picked local day, To its last second.
                calendar.set(year, month, day, 0, 0, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                if (!isFrom) {
                    // Moving to the next midnight and back one second handles month ends too:
                    // picking 31 January gives 1 February 00:00:00, then 31 January 23:59:59.
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                    calendar.add(Calendar.SECOND, -1)
                }
                // Written as a UTC instant, as the history screen's date filter sends it.
                val selectedDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .format(calendar.time)

                // The label shows a formatted form of the same string that gets stored.
                view.text = formatDateLong(selectedDate)

                if (isFrom) {
                    setFromDate(selectedDate)
                } else {
                    setToDate(selectedDate)
                }

            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // The earliest pick is 30 days of milliseconds before now and the latest is now, so no
            // future day can be chosen; From and To are not checked against each other.
            datePicker.minDate = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30)
            datePicker.maxDate = System.currentTimeMillis()
        }.show()
    }


}
