/*
 * Shows one incoming order and lets the user accept it, decline it with a reason, or snooze its
 * alert while a deadline countdown runs. onViewCreated builds the item list, hides the action
 * buttons and fetches the order. A successful fetch stores it in `order`, fills the text fields
 * and items, and starts the countdown. Every 30 remaining seconds the countdown fetches again, and
 * when it finishes it removes this page from HomeActivity. Accept and decline both go through
 * updateOrderStatus, which prints the receipt once, stops the timer and ringtone, and removes the
 * page at `position`.
 */
package app.neworder

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.enums.Language
import app.common.enums.OrderEvent
import app.common.enums.Outcome
import app.common.enums.Permission
import app.intent.PermissionHelper
import app.printer.PrinterManager
import app.printer.ReceiptPrinter
import app.push.RingtoneController
import app.ui.adapter.OrderItemAdapter
import app.ui.extensions.*
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.activity.HomeActivity
import com.raldano.tmmmtchef.beautify.DividerItemDecoration
import com.raldano.tmmmtchef.db.*
import com.raldano.tmmmtchef.dialog.BottomChooserDialog
import com.raldano.tmmmtchef.dialog.MessageInputDialog
import com.raldano.tmmmtchef.logging.SlackMessenger
import com.raldano.tmmmtchef.logging.SlackTag
import com.raldano.tmmmtchef.model.*
import com.raldano.tmmmtchef.service.ApiModule
import com.raldano.tmmmtchef.service.SlackNotifier
import kotlinx.android.synthetic.main.fragment_new_order.*
import org.jetbrains.anko.alert
import java.util.Locale
import java.util.concurrent.TimeUnit

class NewOrderFragment : Fragment() {
    companion object {
        /**
         * onViewCreated reads the arguments back under the keys "OrderId" and "key.position", so
         * the keys here and there must change together.
         */
        fun newInstance(orderId: String?, position: Int): NewOrderFragment {
            return NewOrderFragment().apply {
                arguments = buildBundle {
                    putString("OrderId", orderId)
                    putInt("key.position", position)
                }
            }
        }
    }

    private var orderId: String? = null
    /**
     * Index of this order's page in HomeActivity, passed to removeOrderAt. Every removal falls
     * back to 0 when it is null.
     */
    private var position: Int? = null
    /**
     * Null until fetchOrder succeeds, and replaced by each later successful fetch.
     */
    private var order: OrderModel? = null
    private var timer: CountDownTimer? = null
    /**
     * Set by startTimer and cleared by stopTimer or onFinish, so a repeated bindOrderDetails does
     * not start a second CountDownTimer.
     */
    private var timerRunning: Boolean = false

    // Collaborators
    private val permissionHelper by lazy { PermissionHelper(requireActivity()) }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Only used by onTick, as 30 whole seconds.
     */
    private val refreshIntervalMs = 30_000
    /**
     * Built from the managed snooze record when the field is initialized, and registered as a
     * lifecycle observer in observeSnooze.
     */
    private val snoozeLiveData = RealmLiveData(getManagedSnoozeFromDB())
    private var snoozeIconHelper = AttentionAnimator()
    /**
     * The same ActionLock goes to the accept and decline listeners and to the status request's
     * enqueue.
     */
    private val clickThrottle = ActionLock()
    private val slackNotifier = SlackNotifier(ApiModule.slackWebhook)
    /**
     * Read when a permission result arrives, so it must be assigned before makeCall can ask for
     * permission, or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var contactNo: String

    /**
     * setupOrderList runs before fetchOrder, so the RecyclerView is configured when items are
     * bound. The buttons stay hidden until the fetch callback shows them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        orderId = arguments?.getString("OrderId")
        position = arguments?.getInt("key.position")

        // UI Setup
        setupOrderList()

        // Initial UI State
        hideViews(uiCvAccept, uiCrdDecline, uiIvSnoozeClock)

        // Operations
        fetchOrder()

        // Snooze Model
        observeSnooze()
        // Applies the current DB snapshot right away, so the icon is correct before the LiveData
        // first emits.
        applySnoozeState(getSnoozeFromDB())

        // Listeners
        setupClickListeners()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_order, container, false)
    }

    /**
     * Cancelling here stops ticks, and with them the 30-second refetches and the timeout removal,
     * while the page is not in front.
     */
    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    /**
     * On the first resume `order` is still null, so nothing starts, and the countdown begins from
     * bindOrderDetails instead.
     */
    override fun onResume() {
        super.onResume()
        // Starts the countdown again from the order's deadline, as onPause cancelled it.
        startOrderTimer(order)
    }

    // --- Snooze Logic ---
    private fun observeSnooze() {
        lifecycle.addObserver(snoozeLiveData)
        snoozeLiveData.observe(this) { db ->
            applySnoozeState(db)
        }
    }

    /**
     * A null record or a missing entry both count as not snoozed, which shows and animates the
     * icon. Once this orderId is in the snooze list, the icon is hidden and can no longer be
     * tapped.
     */
    private fun applySnoozeState(snoozeDb: SnoozeDbModel?) {
        // Find if snoozed for this order
        val snoozeItem = snoozeDb?.snoozeList?.find { it.orderId == orderId }

        // Decide: Show Animated Icon OR Hide Icon
        if (snoozeItem == null) {
            // CASE: NOT SNOOZED
            uiIvSnoozeClock.setVisible()

            // Start the icon animation
            snoozeIconHelper.start(uiIvSnoozeClock)
        } else {
            // CASE: SNOOZED
            uiIvSnoozeClock.setInvisible()

            // Stop the animation
            snoozeIconHelper.stop()
        }
    }

    private fun setupClickListeners() {
        // Accept
        uiCvAccept.setOnClickListener(clickThrottle) { acceptOrder() }

        // Decline
        uiCrdDecline.setOnClickListener(clickThrottle) { declineOrder() }

        // Snooze
        uiIvSnoozeClock.setOnClickListener { snoozeOrder() }
    }

    /**
     * The accept event is sent before the text check, so it is tracked even when the request is
     * skipped. Status "1" is the value printReceipt treats as acceptance.
     */
    private fun acceptOrder() {
        // Track Acceptance
        sendEndJourneyEvent(requireActivity(), orderId, OrderEvent.ORDER_ACCEPTED)

        // Safety check: Only allow "Accept" if the button actually says "Accept"
        if (uiTvAccept.text == getString(R.string.btn_accept)) {
            updateOrderStatus("1", null, null)
        }
    }

    /**
     * Confirming opens the reason chooser, whose choice ends in updateOrderStatus with status "0".
     */
    private fun declineOrder() {
        if (uiTvDecline.text == getString(R.string.btn_decline)) {
            requireActivity().alert {
                message = getString(R.string.declineWraning)
                positiveButton(R.string.yes) {
                    showCancelReasonDialog()
                }
                negativeButton(R.string.str_no) {}
            }.show()
        }
    }

    private fun snoozeOrder() {

        val ctx = activity
        // With no activity the result is false and the icon stays visible.
        val alreadySnoozed: Boolean = ctx != null && ctx.scheduleSnooze(orderId)

        // Set Current Snooze Icon Status
        if (alreadySnoozed) {
            uiIvSnoozeClock.setInvisible()
        } else {
            uiIvSnoozeClock.setVisible()
        }
    }

    /**
     * Runs after every successful fetch, including the 30-second refreshes. startTimer's guard
     * keeps those repeats from stacking timers.
     */
    private fun bindOrderDetails() {
        // Logic to fill the Total Cost, Note, and Store Name text fields

        // The Total Amount
        uiTvTotalCost.text = this.order?.products?.totalCost?.formatDecimal()

        // Set Order Id
        uiTvOrderId.text = this.order?._id

        // Set Order Extra Instructions, Title & Hide || Both
        if (this.order?.description.isNullOrEmpty()) {
            // Once hidden, a later fetch that has a description sets the text but does not show
            // these views again.
            hideViews(uiTvOrderExtraNote, uiTvOrderExtraNoteTitle)
        } else {
            uiTvOrderExtraNote.text = this.order?.description ?: ""
            uiTvOrderExtraNote.isSelected = true
        }
        // Set Store Name
        val storeName = this.order?.products?.storeId?.displayName

        // Only the English name is checked. The Arabic branch falls back to it when displayArName
        // is null.
        if (!storeName.isNullOrEmpty()) {
            // Determine Current Language & Show Matching Store Name Translation
            if (requireActivity().getSavedLanguage() == Language.English) uiTvBranch.text =
                this.order?.products?.storeId?.displayName.toString() else uiTvBranch.text =
                this.order?.products?.storeId?.displayArName ?: storeName
        } else {
            // Fall back to the store id when no display name is set
            uiTvBranch.text = this.order?.products?.storeId?.let { it._id.toString() }
        }

        // Set after the branch name is chosen, whichever source was used.
        uiTvBranch.setGravityStartByLanguage()

        // Start Timer
        startOrderTimer(order)

        // Bind Item List
        bindOrderItems()
    }

    /**
     * Runs once from onViewCreated. Each fetch replaces only the adapter.
     */
    private fun setupOrderList() {
        // Init Order List Component | RecyclerView

        uiRvOrderItems.setHasFixedSize(true)

        uiRvOrderItems.layoutManager = LinearLayoutManager(requireContext())

        uiRvOrderItems.itemAnimator = DefaultItemAnimator()

        uiRvOrderItems.addItemDecoration(
            DividerItemDecoration(
                getDrawableById(R.drawable.divider_gery)
            )
        )
    }

    private fun bindOrderItems() {
        // Create RecyclerView Adapter & Attach to UI

        val orderItems = toOrderItems(this.order as OrderModel)
        val adapter = OrderItemAdapter(requireActivity(), orderItems)
        uiRvOrderItems.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    // --- Networking & Calls ---
    private fun fetchOrder() {
        // Kotlin synthetic lookups return null once the view is gone, so the check skips showing
        // buttons after the view is destroyed.
        getServiceClient().getOrderById(orderId).enqueue { model, errorResponse, result ->
            // Show Accept/Decline buttons once the fetch returns
            if (uiCvAccept != null) {
                showViews(uiCvAccept, uiCrdDecline, uiIvSnoozeClock)
            }

            when (result) {
                Outcome.Success -> model?.let {
                    order = it
                    logDebug("Order Details : ${it.toJson()}")
                    // Any status other than "DACC" or "PEN" stops the timer and ringtone, yet the
                    // details are still bound. startOrderTimer ignores such orders, so they show
                    // with no countdown.
                    if (order?.orderStatus != "DACC" && order?.orderStatus != "PEN") {
                        SlackMessenger.sendMessage(
                            "Fetch Order Response", "Order Status != New", "Timer and Tone Stopped",
                            SlackTag.NEW_ORDER_SCREEN, SlackMessenger.Color.YELLOW
                        )
                        stopTimer()
                        RingtoneController.stopRingtone(orderId)
                    }
                    bindOrderDetails()
                }
                Outcome.Failure -> handleErrorResponse(errorResponse, activity)
                else -> {}
            }

        }
    }

    /**
     * Status "1" accepts. Status "0" declines, with a reason id and optional free text. Touch is
     * disabled and a progress dialog is shown until the callback re-enables them.
     */
    private fun updateOrderStatus(status: String, reasonId: String?, reason: String?) {
        activity?.showProgressDialog(isCancelable = true)
        activity?.disableTouch()
        getServiceClient().getOrderAccept(
            getCurrentUserId(), orderId, status, reasonId, reason
        ).enqueue(clickThrottle) { response, errorResponse, result ->
            activity?.dismissProgress()
            activity?.enableTouch()

            when (result) {
                Outcome.Success -> {

                    if (response?.status == "success") {

                        // Allow Printing Only If Not Previously Printed & For Current Receipt
                        if (!getReceiptPrintedStatus(orderId)) {
                            printReceipt(status)
                            updateReceiptPrinted(orderId)
                        }

                        stopTimer()

                        markOrderCancelled(status)

                        RingtoneController.stopRingtone(orderId)

                        // The callback can arrive after the fragment is detached, when
                        // requireActivity would throw, hence the isAdded check.
                        if (isAdded) (requireActivity() as HomeActivity).removeOrderAt(position ?: 0)

                        if (status == "0") {
                            sendStatusEvent(orderId, OrderEvent.ORDER_DECLINED)
                        }
                    }
                }

                Outcome.Failure -> {

                    if (status == "0") {
                        // Cancel Order Failed
                        slackNotifier.notifyOrderDeclined(orderId, errorResponse?.toJson())
                    } else {
                        // Accept Order Failed
                        slackNotifier.notifyOrderAccepted(orderId, errorResponse?.toJson())
                    }

                    handleErrorResponse(errorResponse, activity)

                    // For error reason "2801" the page is also removed, posted to the main looper
                    // after the error has been handled.
                    if (errorResponse?.reason == "2801") {
                        mainHandler.post {
                            if (activity != null) {
                                (requireActivity() as HomeActivity).removeOrderAt(position ?: 0)
                            }
                        }
                    }
                }

                else -> {}
            }

        }
    }

    /**
     * The last list entry is the free-text option. For example, with 4 reasons, index 3 opens the
     * input dialog and sends that entry's id along with the typed text. A null list never matches,
     * so the else branch sends a null id.
     */
    private fun onCancelReasonChosen(reasonsList: List<CancelReasonModel>?, selPosition: Int) {
        if (reasonsList?.lastIndex == selPosition) {
            // Custom
            showReasonPicker { reason ->
                updateOrderStatus("0", reasonsList?.get(selPosition)?._id, reason)
            }
        } else {
            // Other Reasons
            updateOrderStatus("0", reasonsList?.get(selPosition)?._id, null)
        }
    }

    /**
     * The strings are added in reasonsList order, so the chooser index maps straight back to the
     * same CancelReasonModel in onCancelReasonChosen.
     */
    private fun showCancelReasonDialog() {
        val ctx = activity ?: return

        val reasonsList = getCancelReasonsListFromDB()
        val stringList = mutableListOf<String>()

        //Set Cancellation Reasons By Current Language

        if (ctx.getSavedLanguage() == Language.ARABIC) {

            //  Cancellation Reasons - Arabic

            reasonsList?.forEach {
                // Arabic falls back to English, then to an empty row, so the row count always
                // matches reasonsList.
                stringList.add(it.reasonAr ?: it.reasonEn ?: "")
            }

        } else {

            // Cancellation Reasons - English [Default]

            reasonsList?.forEach {
                stringList.add(it.reasonEn ?: "")
            }

        }

        //  Show Dialog With Parsed Cancellation Reasons

        BottomChooserDialog.ChooserBuilder().apply {
            title(getString(R.string.str_reason))

            items(stringList)

            negativeButton(getString(R.string.str_cancel), null)

            message(getString(R.string.msg_cancel_reason))

            onItemClick { onCancelReasonChosen(reasonsList, it) }

        }.build().showDialog(ctx.supportFragmentManager)
    }

    // --- Receipt & Utility ---
    private fun printReceipt(status: String) {
        // Prints only an acceptance, while the printer is connected and auto-print is on. For
        // example, an order created 4 minutes ago passes, because createdAt plus 5 minutes is
        // still in the future, but one created 6 minutes ago is skipped. A copy of the order is
        // printed.
        val printerManager = PrinterManager.getInstance()

        // Auto-print accepted orders created within the last 5 minutes while the printer is connected
        val createdAt = order?.createdAt
        if (printerManager.isConnected() && status == "1" && getAutoPrintStateFromDB()) {
            if (createdAt != null && createdAt.utcToDate().time.plus(TimeUnit.MINUTES.toMillis(5L)) > System.currentTimeMillis()) {
                ReceiptPrinter.printOrder(
                    requireActivity().applicationContext, this.order?.copy(), requireActivity().getSavedLanguage(

                    ) == Language.ARABIC
                )
            }
        }
    }

    private fun showReasonPicker(onCustomReasonDeclined: (reason: String) -> Unit) =
        MessageInputDialog.create {
            onCustomReasonDeclined(it)
        }.show(supportFragmentManager(), MessageInputDialog.simpleClassName())

    /**
     * Ticks every 1000 ms. For example, 125000 ms left gives minutes 2 and seconds 5, which shows
     * "2 : 05 ". Minutes are taken mod 60, so a countdown over an hour wraps.
     */
    private fun startTimer(countDown: Long) {
        // Guards
        if (timerRunning) return
        // Init Timer Values
        timerRunning = true
        timer = object : CountDownTimer(countDown, 1000) {
            // On timeout the ringtone stops and the page is removed on the main looper, only while
            // an activity is attached.
            override fun onFinish() {
                timerRunning = false
                slackNotifier.notifyOrderTimeout(orderId)
                RingtoneController.stopRingtone(orderId)
                mainHandler.post {
                    if (activity != null) (requireActivity() as HomeActivity).removeOrderAt(position = position ?: 0)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                val text = String.format(
                    Locale.ENGLISH, "%d : %02d ", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                )

                mainHandler.post {
                    view?.findViewById<AppCompatTextView>(R.id.uiTvTimer)?.text = text
                }

                // Fetch Latest Order Status Every 30 Seconds
                if (((millisUntilFinished / 1000).toInt() % (refreshIntervalMs / 1000)) == 0) {
                    fetchOrder()
                }
            }
        }.start()
    }

    /**
     * Resetting the flag lets the next startOrderTimer create a fresh timer.
     */
    private fun stopTimer() {
        if (timerRunning) {
            timer?.cancel()
            timerRunning = false
        }
    }

    /**
     * On decline, marks the stored order push as "order_cancelled" and saves it. Accepts leave it
     * unchanged.
     */
    private fun markOrderCancelled(status: String) {
        if (status == "0") {
            val ordersPush = getOrderPushFromDB()
            ordersPush?.type = "order_cancelled"
            ordersPush?.let { saveAndUpdateOrdersPushToDB(it) }
        }
    }

    /**
     * The deadline is confirmedAt, or createdAt when confirmedAt is empty, plus ctimer seconds.
     * For example, confirmed 120 s ago with ctimer 300 gives 180000 ms. When the deadline has
     * already passed, the countdown is not positive and CountDownTimer calls onFinish at once,
     * removing the page. Exceptions are printed and swallowed.
     */
    private fun startOrderTimer(order: OrderModel?) {
        try {
            // Matching either status proves `order` is non-null, which allows the direct member
            // access below.
            if (order?.orderStatus == "DACC" || order?.orderStatus == "PEN") {
                val baseTime = if (order.confirmedAt.isNullOrEmpty()) order.createdAt?.let { it.utcToDate() }
                    ?.time
                    ?: 0L else order.confirmedAt?.let { it.utcToDate() }?.time ?: 0L
                val countDown = baseTime + ((order.timer?.ctimer ?: 0) * 1000) - System.currentTimeMillis()
                startTimer(countDown)
                SlackMessenger.sendMessage(
                    "Start New Order Timer", "Timer Started", "Time $countDown",
                    SlackTag.NEW_ORDER_SCREEN, SlackMessenger.Color.YELLOW
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // --- Permissions & Overrides ---


    /**
     * Handle Permissions Response
     */

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // On grant makeCall runs again, now with the permission held. A denial shows a snackbar.
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults) { _, result ->
            when (result) {
                Outcome.Success -> makeCall(contactNo)

                Outcome.Failure -> requireActivity().showNegativeSnackBarRes(R.string.msg_permission_denied_for_call)

                else -> {}
            }
        }
    }

    /**
     * Request Permission For Telephony & Make Phone Call
     */

    private fun makeCall(contactNo: String) {
        // Without CALL_PHONE this only requests it, and the call is placed later from
        // onRequestPermissionsResult.
        val permissions = arrayOf(Permission.CALL_PHONE)
        if (permissionHelper.hasPermissions(*permissions)) {
            // Place Call To Contact Number
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:${contactNo}")
            startActivity(intent)
        } else {
            permissionHelper.requestPermissionsIfNeeded(*permissions)
        }
    }
}
