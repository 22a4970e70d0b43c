/*
 * Shows a chef's order history as three tabs (all, delivered and rejected), each with a count, and
 * lets the user narrow the list by a date range. `onCreate` wires the listeners and calls
 * `loadOrders`, which fetches the counts and builds the tab titles. The first call attaches the
 * shared `pagerAdapter` to the `ViewPager`. Picking both dates converts them to UTC timestamps,
 * serialises them to JSON and reloads in status-only mode, which updates the existing adapter's
 * titles and filter. Clearing the filter reloads the same way with a null filter.
 */
package com.raldano.tmmmtchef.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import app.ui.adapter.OrderTabsPagerAdapter
import app.common.enums.Outcome
import app.ui.extensions.dismissProgress
import app.ui.extensions.enqueue
import app.ui.extensions.getServiceClient
import app.ui.extensions.getString
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.isNotEmpty
import app.ui.extensions.setGone
import app.ui.extensions.showProgressDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.DateFilterModel
import com.raldano.tmmmtchef.model.OrderCountModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class OrderHistoryActivity : BaseActivity() {

    /**
     * This list is handed to the adapter when the adapter is built. `loadOrders` refills it in
     * place before `setupViewPager`, so the adapter sees the new titles without being rebuilt.
     */
    private val tabTitles = arrayListOf<String>()

    /**
     * One adapter is reused for the whole activity. Status-only reloads call its setters instead
     * of replacing it.
     */
    private val pagerAdapter =
        OrderTabsPagerAdapter(supportFragmentManager, tabTitles)


    private fun setupListeners() {

        findViewById<AppCompatImageView>(R.id.uiIvFilter)
            .setOnClickListener {

                val filterLayout =
                    findViewById<CardView>(R.id.uicCvDateFilter)

                // The filter icon toggles the date card between shown and gone.
                if (filterLayout.visibility == View.GONE)
                    filterLayout.visibility = View.VISIBLE
                else
                    filterLayout.visibility = View.GONE
            }

        findViewById<AppCompatEditText>(R.id.uiEtFromDate)
            .setOnClickListener {
                onDateFieldClicked(it)
            }

        findViewById<AppCompatEditText>(R.id.uiEtToDate)
            .setOnClickListener {
                onDateFieldClicked(it)
            }

        findViewById<AppCompatImageView>(R.id.uiIvClearFilter)
            .setOnClickListener {

                findViewById<AppCompatEditText>(R.id.uiEtFromDate)
                    .text?.clear()

                findViewById<AppCompatEditText>(R.id.uiEtToDate)
                    .text?.clear()

                val filterLayout =
                    findViewById<CardView>(R.id.uicCvDateFilter)

                filterLayout.setGone()

                // A null filter with `statusOnly` set refreshes the counts and passes null to
                // `setStatusFilter`, so the tabs drop the date range.
                loadOrders(statusOnly = true)
            }
    }


    private fun onDateFieldClicked(view: View) {
        showDatePicker(view)
    }


    /**
     * When `statusOnly` is false, this builds the pager from scratch. When it is true, it only
     * pushes new titles and the given filter into the adapter that is already attached.
     */
    private fun loadOrders(
        statusOnly: Boolean = false,
        filterJson: String? = null
    ) {

        showProgressDialog()

        // The history window is fixed at "1W". `createdAt` carries the date-range JSON, or null
        // when no range is set.
        getServiceClient().getOrdersCountForDelivered(
            durationOfHistory = "1W",
            createdAt = filterJson
        )
            .enqueue { service, error, result ->

                dismissProgress()

                when (result) {

                    Outcome.Success -> {

                        // If the response has no data, neither branch runs and the tabs stay as
                        // they were.
                        service?.data?.let {

                            // Only the initial load from `onCreate` takes this branch and attaches
                            // the adapter.
                            if (!statusOnly) {

                                tabTitles.clear()

                                tabTitles.addAll(
                                    buildTabTitles(it)
                                )

                                setupViewPager()

                            } else {

                                pagerAdapter.setTitles(
                                    buildTabTitles(it)
                                )

                                pagerAdapter.setStatusFilter(
                                    filterJson
                                )
                            }
                        }
                    }

                    Outcome.Failure ->
                        handleErrorResponse(
                            error,
                            this
                        )

                    else -> {}
                }
            }
    }

    @SuppressLint("SetTextI18n")
    private fun showDatePicker(view: View) {

        // The picker opens on today's date.
        val calendar = Calendar.getInstance()

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog =
            DatePickerDialog(
                this,
                { _, y, m, d ->

                    when (view) {

                        // The clicked view is compared against each date field to decide which
                        // field receives the picked date.
                        findViewById<AppCompatEditText>(R.id.uiEtFromDate) -> {

                            // `DatePickerDialog` reports a zero-based month, so day 5 with month
                            // index 2 is written as "5-3-" followed by the year, with no zero
                            // padding.
                            findViewById<AppCompatEditText>(R.id.uiEtFromDate)
                                .setText("$d-${m + 1}-$y")

                            // The range request is sent only once both fields hold text. Picking
                            // the first date alone just fills that field.
                            if (
                                findViewById<AppCompatEditText>(R.id.uiEtFromDate).isNotEmpty() &&
                                findViewById<AppCompatEditText>(R.id.uiEtToDate).isNotEmpty()
                            ) {

                                loadOrdersInRange(
                                    findViewById<AppCompatEditText>(R.id.uiEtFromDate).getString(),
                                    findViewById<AppCompatEditText>(R.id.uiEtToDate).getString()
                                )
                            }
                        }

                        findViewById<AppCompatEditText>(R.id.uiEtToDate) -> {

                            findViewById<AppCompatEditText>(R.id.uiEtToDate)
                                .setText("$d-${m + 1}-$y")

                            if (
                                findViewById<AppCompatEditText>(R.id.uiEtFromDate).isNotEmpty() &&
                                findViewById<AppCompatEditText>(R.id.uiEtToDate).isNotEmpty()
                            ) {

                                loadOrdersInRange(
                                    findViewById<AppCompatEditText>(R.id.uiEtFromDate).getString(),
                                    findViewById<AppCompatEditText>(R.id.uiEtToDate).getString()
                                )
                            }
                        }
                    }
                },
                year,
                month,
                day
            )

        // Future days cannot be picked.
        datePickerDialog.datePicker.maxDate =
            System.currentTimeMillis()

        datePickerDialog.show()
    }

    private fun loadOrdersInRange(
        fromDate: String,
        toDate: String
    ) {

        // The "from" bound is the start of the picked day in the device's time zone.
        val apiFromDate =
            formatApiDate(fromDate, false)

        // The "to" bound is the end of the "to" day (23:59:59 local), converted the same way.
        val apiToDate =
            formatApiDate(toDate, true)

        // The two bounds are sent as a JSON string of `DateFilterModel`, not as separate
        // parameters.
        val json =
            Gson().toJson(
                DateFilterModel(
                    apiFromDate,
                    apiToDate
                )
            )

        loadOrders(
            statusOnly = true,
            filterJson = json
        )
    }


    private fun formatApiDate(
        dateStr: String,
        forToDate: Boolean = false
    ): String {

        // When parsing, `SimpleDateFormat` accepts the unpadded "d-m-yyyy" text written by the
        // picker, even though the pattern shows two digits.
        val inputFormat =
            SimpleDateFormat(
                "dd-MM-yyyy",
                Locale.ENGLISH
            )

        val outputTime =
            SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.ENGLISH
            )

        // The picked day is read in the default time zone and written as a UTC instant.
        outputTime.timeZone =
            TimeZone.getTimeZone("UTC")

        return if (forToDate) {

            // The last second of the picked local day.
            outputTime.format(
                Calendar.getInstance().apply {
                    // Moving forward one day and back one second lets `Calendar` handle month and
                    // year rollover. For example, 31-1 becomes 1-2 00:00:00 and then 31-1
                    // 23:59:59.
                    time = inputFormat.parse(dateStr)!!
                    add(Calendar.DAY_OF_MONTH, 1)
                    add(Calendar.SECOND, -1)
                }.time
            )

        } else {

            // Parsed text has no time, so this is local midnight. In a UTC+2 zone it is written as
            // 22:00 on the previous day with a "Z" suffix.
            outputTime.format(
                inputFormat.parse(dateStr)
            )
        }
    }


    /**
     * The titles always come in the order all, delivered, rejected, matching the pager's pages. A
     * null model or a null count shows as (0).
     */
    private fun buildTabTitles(
        model: OrderCountModel?
    ): ArrayList<String> {

        val list = arrayListOf<String>()

        list.add(
            "${getString(R.string.str_all)} (${model?.allCount ?: 0})"
        )

        list.add(
            "${getString(R.string.tab_delivered_order)} (${model?.deliveryCount ?: 0})"
        )

        list.add(
            "${getString(R.string.info_reject_order)} (${model?.rejectCount ?: 0})"
        )

        return list
    }


    private fun setupViewPager() {

        val viewPager =
            findViewById<ViewPager>(R.id.viewpager)

        // The filter is cleared before the adapter is attached, so the first display is
        // unfiltered.
        pagerAdapter.clearStatusFilter()

        viewPager.adapter = pagerAdapter

        // The limit is above the three tabs, so every page stays loaded while swiping.
        viewPager.offscreenPageLimit = 5

        findViewById<TabLayout>(R.id.uiTabLayout)
            .setupWithViewPager(viewPager)
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(
            R.layout.activity_order_history
        )

        setupToolbar(
            findViewById<Toolbar>(R.id.uiToolbar),
            true
        )

        setupListeners()

        // The layout and listeners are set up before the first fetch, because `loadOrders` and its
        // callback look views up by id.
        loadOrders()
    }
}
