/*
 * Shows a paged, pull-to-refresh list of orders for one status tab, which it fetches from the
 * service client. onResume and swipe both call onRefresh, which resets the PagingScrollListener
 * and loads page 1; scrolling near the end then loads later pages. Each successful page is added
 * both to the local orders list and to the adapter, and any receipts not yet printed may be
 * auto-printed. Marking an order ready posts a restaurant event, then fetches the order again and
 * reloads the list if its status has moved on. Badge counts from the database are copied into a
 * list shared with the adapter.
 */
package app.neworder

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.enums.Language
import app.common.enums.OrderEvent
import app.common.enums.Outcome
import app.printer.PrinterManager
import app.printer.ReceiptPrinter
import app.push.RingtoneController
import app.ui.adapter.OrderListAdapter
import app.ui.extensions.buildBundle
import app.ui.extensions.dismissProgress
import app.ui.extensions.enqueue
import app.ui.extensions.getCurrentUserId
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.logDebug
import app.ui.extensions.observeRealm
import app.ui.extensions.sendEndJourneyEvent
import app.ui.extensions.setGone
import app.ui.extensions.setVisible
import app.ui.extensions.showProgressDialog
import app.ui.extensions.showSomethingWrongToast
import app.ui.extensions.supportFragmentManager
import app.ui.extensions.toJson
import app.ui.extensions.toast
import app.ui.extensions.utcToDate
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.activity.TrackingActivity
import com.raldano.tmmmtchef.db.BadgeModel
import com.raldano.tmmmtchef.db.OrderBadgeModel
import com.raldano.tmmmtchef.db.RealmLiveData
import com.raldano.tmmmtchef.db.getAutoPrintStateFromDB
import com.raldano.tmmmtchef.db.getBadgeFromDB
import com.raldano.tmmmtchef.db.getManagedBadgeFromDB
import com.raldano.tmmmtchef.db.getReceiptPrintedStatus
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.updateReceiptPrinted
import com.raldano.tmmmtchef.listeners.ItemChangeListener
import com.raldano.tmmmtchef.model.LiteOrderModel
import kotlinx.android.synthetic.main.fragment_order.*
import java.util.concurrent.TimeUnit

class OrdersFragment : Fragment(), ItemChangeListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Reads the value stored by newInstance on first use; if the argument is absent it is null.
     */
    private val status by lazy {
        arguments?.getString("key.order.status")
    }

    /**
     * The adapter keeps this same list instance, so applyBadges changes it in place rather than
     * replacing it.
     */
    private val badges = arrayListOf<OrderBadgeModel>()
    private val ordersAdapter by lazy {
        OrderListAdapter(
            arrayListOf(),
            badges,
            requireContext(),
            this,
            supportFragmentManager()
        )
    }
    private val liveBadges =
        RealmLiveData(getManagedBadgeFromDB())
    /**
     * Holds the same items in the same order as the adapter; onItemUpdated looks orders up by
     * adapter position, so both must be cleared and appended together.
     */
    private val orders = arrayListOf<LiteOrderModel>()
    private val scrollListener = PagingScrollListener()

    inner class PagingScrollListener : RecyclerView.OnScrollListener() {
        private var reachedEnd: Boolean = false
        private var loading: Boolean = false
        private val pageSize: Int = 10
        // Starts at 2 because onRefresh always loads page 1 directly; resetPaging restores this
        // value.
        private var currentPage: Int = 2

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = recyclerView.layoutManager?.childCount ?: 0
            val totalItemCount = recyclerView.layoutManager?.itemCount ?: 0
            val firstVisibleItemPosition =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            // Loads the next page once the last item is visible. For example, with 5 visible rows
            // starting at position 6 and 10 items in total, 5 + 6 = 11 >= 10 triggers a load.
            // Paging waits until at least pageSize items are present, so a short first page never
            // pages on.
            if (!loading && !reachedEnd && visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0 && totalItemCount >= pageSize
            ) {
                // The post-increment requests the current page number and moves the counter to the
                // next one.
                loadPage(currentPage++)
                // Loading is cleared when the response arrives. After an error the same page is
                // asked for again on the next scroll.
                loading = true
            }
        }

        fun resetPaging() {
            loading = false
            reachedEnd = false
            currentPage = 2
        }

        fun loadPage(pageNumber: Int = 1, limit: Int = 10) {
            (
                getServiceClient().fetchLiteOrders(
                    chefPkid = getCurrentUserId(),
                    tab = status,
                    page = pageNumber,
                    count = limit,
                    subType = getUserProfileFromDB()?.subType,
                    selectParticularKeys = true,
                    selectValues = "storeAckAt"
                )
            ).enqueue { body, errorBody, result ->
                if (isAdded) {
                    uiSwipeToRefresh.isRefreshing = false
                }
                when (result) {
                    Outcome.Success -> {
                        body?.data?.let {
                            ordersAdapter.hideLoadingFooter()
                            // The empty-state group appears only when page 1 comes back empty; an
                            // empty later page leaves the existing list shown.
                            if (it.isNotEmpty() || pageNumber > 1) {
                                uiGroupNoOrders.setGone()
                            } else {
                                uiGroupNoOrders.setVisible()
                            }
                            // Page 1 replaces the list; later pages are appended.
                            if (pageNumber == 1) {
                                ordersAdapter.clear()
                                orders.clear()
                            }
                            // A full page (10 or more items) means more may exist, so the footer
                            // is shown. A shorter one, for example 7 items, sets reachedEnd and
                            // stops further scroll loads until resetPaging.
                            if (it.size >= pageSize) {
                                printReceipts(it)
                                orders.addAll(it)
                                ordersAdapter.addItems(it)
                                ordersAdapter.showLoadingFooter()
                            } else {
                                printReceipts(it)
                                orders.addAll(it)
                                ordersAdapter.addItems(it)
                                reachedEnd = true
                            }
                            loading = false
                            // The return skips the toast below. When data is null, loading stays
                            // true, so no scroll load starts until the next refresh resets it.
                            return@enqueue
                        }
                        requireActivity().showSomethingWrongToast()
                    }
                    Outcome.Failure -> {
                        ordersAdapter.hideLoadingFooter()
                        loading = false
                        if (pageNumber > 1) currentPage = pageNumber
                        errorBody?.let {
                            handleErrorResponse(it, activity)
                        }
                    }
                }
            }
        }

    }

    companion object {
        /**
         * The status is stored under "key.order.status" and read lazily into status. A null
         * status is passed to the request unchanged.
         */
        fun newInstance(status: String?): OrdersFragment {
            val fragment = OrdersFragment()
            fragment.arguments = buildBundle {
                putString("key.order.status", status)
            }
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded from page 1 every time the fragment resumes.
        onRefresh()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupRecycler()
        uiSwipeToRefresh.setOnRefreshListener(this)
        uiSwipeToRefresh.setColorSchemeResources(
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        // Observation covers later changes; the direct call fills the badges at once from the
        // current stored value.
        observeBadges()
        applyBadges(getBadgeFromDB())
    }

    /**
     * Matches orders whose id contains the trimmed input as a substring, and searches only pages
     * already loaded. Blank input matches every order, because every string contains the empty
     * string.
     */
    fun filterOrders(filterInput: String): ArrayList<LiteOrderModel> {
        val filteredList = arrayListOf<LiteOrderModel>()
        return filteredList.apply {
            orders.forEach {
                val id = filterInput.trim()
                if (it._id.toString().contains(id)) {
                    filteredList.add(it)
                }
            }
        }
    }

    override fun onItemChanged(position: Int, orderId: String) {
        // The end-journey event is sent before the ready request and does not depend on its
        // outcome.
        sendEndJourneyEvent(requireActivity(), orderId, OrderEvent.ORDER_READY)
        markOrderReady(orderId)
    }

    override fun onRefresh() {
        with(scrollListener) {
            resetPaging()
            loadPage()
        }
    }

    override fun onItemUpdated(position: Int, orderId: String) {
        val order = orders[position]
        openTracking(order)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    private fun openTracking(order: LiteOrderModel) {
        val intent = Intent(requireActivity(), TrackingActivity::class.java)
        // Only the order's id is passed to the tracking screen, not the model.
        intent.putExtra("key.order.model", order._id)
        startActivity(intent)
    }

    private fun fetchOrderDetails(orderId: String) {
        getServiceClient().getOrderById(orderId).enqueue { body, errorBody, result ->
            when (result) {
                Outcome.Success -> {
                    body?.let {
                        logDebug("Order Details : ${it.toJson()}")
                        // For these two status codes nothing happens. For any other status, the
                        // ringtone for this order is stopped and the list is reloaded.
                        if (it.orderStatus == "DACC" || it.orderStatus == "PEN") {

                        } else {
                            RingtoneController.stopRingtone(orderId)
                            onRefresh()
                        }
                    }
                }

                Outcome.Failure -> {
                    handleErrorResponse(errorBody, activity)
                }
            }
        }
    }

    private fun markOrderReady(orderId: String) {
        // Shows a progress dialog with no messages that cannot be cancelled; it is dismissed as
        // soon as any result arrives.
        showProgress(emptyArray())
        (
            getServiceClient().postRestaurantEvent(
                getCurrentUserId(),
                orderId,
                "RDY"
            )
        ).enqueue { body, errorBody, result ->
            hideLoading()
            when (result) {
                Outcome.Success -> {
                    // The order is fetched again only when the response body reports "success";
                    // other successful responses change nothing.
                    if (body?.status == "success") {
                        fetchOrderDetails(orderId)
                    }
                }
                Outcome.Failure -> {
                    handleErrorResponse(errorBody, activity)
                }
            }
        }
    }

    private fun hideLoading() {
        activity?.let {
            it.dismissProgress()
        }
    }

    private fun showProgress(messages: Array<String>, cancelable: Boolean = false) {
        activity?.let {
            it.showProgressDialog(messages, isCancelable = cancelable)
        }
    }

    private fun setupRecycler() {
        with(rv_orders) {
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            addOnScrollListener(scrollListener)
            ordersAdapter.listener = this@OrdersFragment
            adapter = ordersAdapter
        }
    }

    private fun printOrderIfEnabled(order: LiteOrderModel) {
        val printer = PrinterManager.getInstance()
        // Printing needs both a connected printer and auto-print switched on in the database.
        if (printer.isConnected() && getAutoPrintStateFromDB()) {
            order.createdAt?.let {
                // Only orders created within the last five minutes are auto-printed.
                if (it.utcToDate().time + TimeUnit.MINUTES.toMillis(5) > System.currentTimeMillis()) {
                    ReceiptPrinter.printLiteOrder(
                        requireActivity().applicationContext,
                        order.copy(),
                        requireActivity().getSavedLanguage() == Language.ARABIC
                    )
                }
            }
        }
    }

    private fun printReceipts(orderList: ArrayList<LiteOrderModel>) {
        orderList.forEach { order ->
            val isPrinted = getReceiptPrintedStatus(order._id)
            logDebug("Receipt print status: $isPrinted")
            if (!isPrinted) {
                if ("live" == "beta") {
                    activity?.toast("Printing ${order._id}")
                }
                printOrderIfEnabled(order)
                updateReceiptPrinted(order._id)
            }
        }
    }

    private fun applyBadges(badgeModel: BadgeModel?) {
        badges.clear()
        // A null model or null counts clear the badges list.
        badges.addAll(badgeModel?.orderCounts?.toList() ?: arrayListOf())
        ordersAdapter.notifyDataSetChanged()
    }

    private fun observeBadges() {
        // Every change to the stored badge model re-runs applyBadges, which rebinds the whole
        // adapter.
        observeRealm(getManagedBadgeFromDB()) { model ->
            applyBadges(model)
        }
    }
}
