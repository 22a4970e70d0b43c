/*
 * Lists the orders of one status, given at creation, fetched from the service in pages of ten and
 * kept side by side in orderList and the adapter. OrderScrollListener holds the paging state:
 * onRefresh, which runs on every resume and swipe, resets it and loads page 1, and scrolling near
 * the end loads the later pages. Badge counts come from the local Realm store, observed live and
 * copied into badgeOrders for the adapter to read. Marking an item ready posts an event and
 * rechecks the order, then stops its ringtone and reloads once it has left the pending states.
 */
package app.neworder

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.enums.OrderEvent
import app.common.enums.Outcome
import app.push.RingtoneController
import app.ui.adapter.OrderListAdapter
import app.ui.extensions.buildBundle
import app.ui.extensions.dismissProgress
import app.ui.extensions.enqueue
import app.ui.extensions.getCurrentUserId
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
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.activity.TrackingActivity
import com.raldano.tmmmtchef.db.BadgeModel
import com.raldano.tmmmtchef.db.OrderBadgeModel
import com.raldano.tmmmtchef.db.getBadgeFromDB
import com.raldano.tmmmtchef.db.getManagedBadgeFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.listeners.ItemChangeListener
import com.raldano.tmmmtchef.model.LiteOrderModel

/**
 * Shows one order status as a paged list with swipe-to-refresh. Opening an item leads to tracking,
 * and a change on an item marks the order ready.
 */
class OutForDeliveryFragment : Fragment(), ItemChangeListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null when the fragment was created without arguments. It is passed as-is to the order query.
     */
    private val status: String? by lazy {
        arguments?.getString("key.order.status")
    }

    /**
     * Holds the same items, in the same order, as the adapter. Item positions from the adapter are
     * used as indexes into this list.
     */
    private val orderList = ArrayList<LiteOrderModel>()
    /**
     * Badge counts per order; updateBadges refills the list on each store change.
     */
    private val badgeOrders = ArrayList<OrderBadgeModel>()

    /**
     * Lazy because requireContext() only works once the fragment is attached. The adapter gets its
     * own empty list but shares badgeOrders by reference.
     */
    private val adapter:OrderListAdapter by lazy {
        OrderListAdapter(ArrayList(), badgeOrders, requireContext(), this, supportFragmentManager())
    }
    /**
     * One instance for the fragment's whole life: the same object is attached to the RecyclerView
     * and reset by onRefresh, so scrolling and refresh share one page counter.
     */
    private val scrollListener:OrderScrollListener = OrderScrollListener()

    companion object{
        // The status, null included, is stored under key.order.status, the key the lazy status
        // reads back.
        fun newInstance(status: String?): OutForDeliveryFragment {
            return OutForDeliveryFragment().apply {
                arguments = buildBundle {
                    putString("key.order.status", status)
                }
            }
        }
    }

    /**
     * Matches orders whose id contains the trimmed input. An empty input matches every order.
     * Returns a new list and leaves orderList unchanged.
     */
    fun filterOrders(filterInput: String): ArrayList<LiteOrderModel> {
        // Example: the input " 12 " becomes "12" and keeps orders whose id text is "12" or "5120".
        val filterString = filterInput.trim()
        val filteredList = ArrayList<LiteOrderModel>()
        orderList.forEach { order ->
            if (order._id.toString().contains(filterString)) {
                filteredList.add(order)
            }
        }
        return filteredList
    }
    /**
     * Runs on every resume, so returning to this screen reloads from page 1.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }
    /**
     * position must be a valid index into orderList, or this throws.
     */
    override fun onItemUpdated(position: Int, orderId: String) {
        val currentOrder = orderList[position]
        openTracking(currentOrder)
    }

    private fun openTracking(currentOrder: LiteOrderModel) {
        val intent = Intent(requireActivity(), TrackingActivity::class.java)
        // Only the order's _id is passed, under the key key.order.model.
        intent.putExtra("key.order.model", currentOrder._id)
        startActivity(intent)
    }

    override fun onItemChanged(position: Int, orderId: String) {
        // The event is sent before the server call, whatever that call's outcome.
        sendEndJourneyEvent(requireActivity(), orderId, OrderEvent.ORDER_READY)
        markOrderReady(orderId)
    }

    private fun markOrderReady(orderId: String) {
        // No message and not cancelable, so the user waits for the reply.
        showProgress()
        // The progress dialog is dismissed before either outcome is handled.
        getServiceClient().postRestaurantEvent(getCurrentUserId(), orderId, "RDY").enqueue {data,error,outcome->
            hideProgressDialog()
            when (outcome) {
                Outcome.Success -> {
                    data?.run {
                        // Only a body status of "success" leads to a reload. Any other value ends
                        // with just the dialog dismissed.
                        if (this.status == "success") {
                            loadOrderDetails(orderId)
                        }
                    }
                }
                Outcome.Failure -> {
                    // The server's error goes to the shared error handler, and no reload follows.
                    handleErrorResponse(error, activity)
                }
            }
        }
    }

    private fun loadOrderDetails(orderId: String) {
        // Fetches the order again to see whether the server has moved it past DACC and PEN.
        val call = getServiceClient().getOrderById(orderId)
        call.enqueue { data, error, outcome ->
            when (outcome) {
                Outcome.Success -> {
                    data?.let { orderDetails ->
                        logDebug("Order Details : ${orderDetails.toJson()}")
                        // The ringtone is stopped and the list reloaded only once the order has
                        // left "DACC" and "PEN".
                        if (orderDetails.orderStatus != "DACC" && orderDetails.orderStatus != "PEN") {
                            // Clears this order's ringing state; onRefresh then reloads page 1, so
                            // the list shows the server's current orders.
                            RingtoneController.stopRingtone(orderId)
                            onRefresh()
                        }
                    }
                }
                Outcome.Failure -> {
                    handleErrorResponse(error, activity)
                }
            }
        }
    }

    private fun hideProgressDialog() {
        // activity is null once the fragment is detached, and then nothing is dismissed.
        activity?.dismissProgress()
    }

    private fun showProgress(vararg messages: String, cancelable: Boolean = false) {
        // The messages are copied into an array, which is empty when none are given.
        activity?.showProgressDialog(arrayOf(*messages), isCancelable = cancelable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the inflated view, which is why it runs here and not in onCreateView.
        setupRecyclerView()
        requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeToRefresh).apply {
            setOnRefreshListener(this@OutForDeliveryFragment)
            setColorSchemeResources(
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
            )
        }
        // Subscribes first, then applies the current value so badges show before the first change
        // arrives.
        observeBadges()
        updateBadges(getBadgeFromDB())
    }

    private fun observeBadges() {
        // Every change to the managed badge model runs updateBadges with the new value.
        observeRealm(getManagedBadgeFromDB()){
            updateBadges(it)
        }
    }

    /**
     * A null model clears all badges. The list is edited in place because the adapter holds this
     * same instance.
     */
    private fun updateBadges(model: BadgeModel?) {
        badgeOrders.apply {
            clear()
            // toList copies the counts out of the model into the plain list.
            addAll(model?.orderCounts?.toList() ?: ArrayList<OrderBadgeModel>())
        }
        // Redraws every row, since any order's badge may have changed.
        adapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The scroll listener casts to LinearLayoutManager, and this is where that manager is
            // installed.
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            addOnScrollListener(scrollListener)
            this@OutForDeliveryFragment.adapter.apply {
                // Item callbacks from the adapter reach onItemUpdated and onItemChanged.
                listener = this@OutForDeliveryFragment
            }
            this.adapter = this@OutForDeliveryFragment.adapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain recyclerView, uiSwipeToRefresh and uiGroupNoOrders, because all
        // three are looked up by id.
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    /**
     * Paging state is reset before page 1 is fetched, so the scroll listener resumes at page 2.
     */
    override fun onRefresh() {
        scrollListener.apply {
            reset()
            fetchOrders()
        }
    }

    // Requests the next page once the end of the list comes into view
    inner class OrderScrollListener : RecyclerView.OnScrollListener() {
        /**
         * page is the next page to request. Page 1 always comes from onRefresh.
         */
        private var loading = false
        private var endReached = false
        /**
         * Both the paging threshold and the full-page size; fetchOrders compares the data size
         * with this field, not with its pageSize parameter.
         */
        private val pageSize = 10
        private var page = 2
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // With no layout manager both counts are 0, which fails the totalItemCount >= pageSize
            // check below.
            val totalItemCount = recyclerView.layoutManager?.itemCount ?:0
            val visibleItemCount = recyclerView.layoutManager?.childCount ?:0
            val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

            // Example: 10 items, 5 visible, last visible at 6 gives 6 + 5 >= 10, so the next page
            // loads. A position of -1 means nothing is laid out. A first page shorter than
            // pageSize never triggers paging.
            if (!loading && !endReached && (lastVisibleItemPosition + visibleItemCount)  >= totalItemCount && lastVisibleItemPosition >= 0 && totalItemCount >= pageSize) {
                // Requests the current page number, then advances it for the next call.
                fetchOrders(page++)
                // Blocks further page requests until the reply clears it.
                loading = true
            }
        }

        /**
         * Page 1 replaces the list, while later pages append to it.
         */
        fun fetchOrders(page: Int = 1, pageSize: Int = 10) {
            // The service, user id and profile are read again on every call; subType is null when
            // no profile is stored.
            val service = getServiceClient()
            val chefId = getCurrentUserId()
            val userProfileDB = getUserProfileFromDB()

            (service.fetchLiteOrders(chefId,status,page,pageSize, userProfileDB?.subType,
                selectParticularKeys = true, selectValues = "storeAckAt")).enqueue{orderResponse,error,outcome ->
                if(isAdded) requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeToRefresh).isRefreshing = false
                // Both outcomes come after the swipe spinner is stopped, which happens only while
                // the fragment is still added.
                when(outcome){
                    Outcome.Success -> {
                        var isSuccess = false
                        orderResponse?.data?.let { data ->
                            adapter.hideLoadingFooter()
                            // An empty page 1 shows the no-orders group; any later page hides it,
                            // even an empty one.
                            if(data.isNotEmpty() || page > 1) requireView().findViewById<Group>(R.id.uiGroupNoOrders).setGone()
                            else requireView().findViewById<Group>(R.id.uiGroupNoOrders).setVisible()
                            // Both lists are cleared together so adapter positions keep matching
                            // orderList.
                            if(page == 1){
                                adapter.clear()
                                orderList.clear()
                            }
                            // A full page means more may follow, so the footer is shown. A shorter
                            // page, such as 7 of 10, ends paging until reset.
                            if(data.size >= this@OrderScrollListener.pageSize) {
                                orderList.addAll(data)
                                adapter.addItems(data)
                                adapter.showLoadingFooter()
                            }
                            else{
                                orderList.addAll(data)
                                adapter.addItems(data)
                                endReached = true
                            }
                            // Cleared only once data arrives; a success with null data leaves
                            // loading as it was.
                            loading = false
                            isSuccess = true
                        }
                        // A success response with no data is treated as a failure.
                        if(!isSuccess){
                            requireActivity().showSomethingWrongToast()
                        }
                    }

                    Outcome.Failure -> {
                        // A failure hides the footer and clears loading, so paging can try again.
                        adapter.hideLoadingFooter()
                        loading = false
                        // page was already advanced by page++, and this puts it back. Example:
                        // page 3 fails while page holds 4, so page becomes 3 and the next scroll
                        // asks for page 3 again. A failed page 1 leaves page at 2.
                        if (page > 1) this@OrderScrollListener.page = page
                        // A failure without an error object shows nothing.
                        if (error != null) handleErrorResponse(error, activity)
                    }
                }
            }
        }

        /**
         * Back to page 2, because onRefresh fetches page 1 itself.
         */
        fun reset(){
            loading = false
            endReached = false
            page = 2
        }
    }
}
