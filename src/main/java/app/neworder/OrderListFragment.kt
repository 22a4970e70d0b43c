/*
 * Shows the current orders for one status tab as a paged list and lets callers search the loaded
 * orders by id. The list reloads on every resume and on swipe-to-refresh. Both paths go through
 * onRefresh, which resets the inner scroll listener and fetches page 1, while scrolling to the end
 * fetches later pages. Each successful fetch appends to both the adapter and the orders list, so
 * filterOrders searches exactly what has been loaded, and page 1 clears both first. The fetch
 * callback also stops the refresh spinner and shows or hides the empty-state group.
 */
package app.neworder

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
import app.common.enums.Outcome
import app.ui.adapter.OrderHistoryAdapter
import app.ui.extensions.buildBundle
import app.ui.extensions.enqueue
import app.ui.extensions.getCurrentUserId
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.setGone
import app.ui.extensions.setVisible
import app.ui.extensions.showSomethingWrongToast
import app.ui.extensions.simpleClassName
import app.ui.extensions.supportFragmentManager
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.dialog.OrderDetailsDialog
import com.raldano.tmmmtchef.model.LiteOrderModel

class OrderListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    companion object ListFragmentFactory {
        fun newInstance(orderStatus: String?): OrderListFragment =
            OrderListFragment().apply {
                arguments = buildBundle {
                    putString("key.order.status", orderStatus)
                }
            }
    }

    private val adapter by lazy { OrderHistoryAdapter() }
    /**
     * Read from the arguments set by newInstance; null when no status was given.
     */
    private val orderStatus: String? by lazy { arguments?.getString("key.order.status") }
    /**
     * Holds the same rows as the adapter, in load order, so filterOrders can search them.
     */
    private val orders: ArrayList<LiteOrderModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_order, container, false)

    /**
     * Reloads from page 1 on every resume, including the first one after onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            setOnRefreshListener(this@OrderListFragment)
            setColorSchemeResources(
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
            )
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addOnScrollListener(scrollListener)
            adapter = this@OrderListFragment.adapter.apply { itemClickListener = createItemClickHandler() }
        }
    }

    private val scrollListener: OrderScrollListener = OrderScrollListener()

    inner class OrderScrollListener : RecyclerView.OnScrollListener() {
        private val pageSize = 10
        private var loading = false
        private var endReached = false
        private var nextPage = 2

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val layoutManager = recyclerView.layoutManager

            val itemsCount = layoutManager?.childCount ?: 0
            val totalItemCount = layoutManager?.itemCount ?: 0

            // A non-null cast that holds because setupRecyclerView installs a LinearLayoutManager;
            // yields -1 when no rows are laid out, which the check below rejects.
            val pastItemCount = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            // With 10 loaded rows and 4 visible from position 6, 4 + 6 >= 10, so nextPage is
            // requested.
            if (!loading && !endReached && ((itemsCount + pastItemCount) >= totalItemCount) && pastItemCount >= 0 && totalItemCount >= pageSize) {
                loadPage(nextPage++)
                loading = true
            }
        }

        // The limit equals pageSize, so a page with fewer than 10 items marks the end of the list.
        fun loadPage(page: Int = 1, limit: Int = 10) {
            getServiceClient().fetchLiteOrders(
                chefPkid = getCurrentUserId(),
                tab = orderStatus,
                page = page,
                count = limit,
                subType = getUserProfileFromDB()?.subType,
                durationOfHistory = "1D",
                selectParticularKeys = true
            ).enqueue { response, error, outcome ->
                try {
                    // The spinner is touched only while the fragment is added, since view may be
                    // null otherwise.
                    if (this@OrderListFragment.isAdded) this@OrderListFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                    when (outcome) {
                        Outcome.Success -> response?.data?.let {
                            adapter.hideFooter()
                            // Clearing both on page 1 keeps orders and the adapter in step after a
                            // refresh.
                            if (page == 1) {
                                adapter.clearItems()
                                this@OrderListFragment.orders.clear()
                            }
                            if (it.size >= pageSize) {
                                this@OrderListFragment.orders.addAll(it)
                                adapter.addItems(it)
                                adapter.showFooter()
                            } else {
                                this@OrderListFragment.orders.addAll(it)
                                adapter.addItems(it)
                                endReached = true
                            }
                            loading = false
                            // The empty state shows when the first page is empty or the fragment
                            // is no longer added; any other success hides it.
                            if ((it.size <= 0 && page == 1) || !this@OrderListFragment.isAdded)
                                this@OrderListFragment.view?.findViewById<Group>(R.id.emptyGroup)?.setVisible()
                            else
                                this@OrderListFragment.view?.findViewById<Group>(R.id.emptyGroup)?.setGone()
                            // Keeps the block non-null so the toast only shows when there is no data
                            Unit
                        } ?: requireActivity().showSomethingWrongToast()
                        Outcome.Failure -> {
                            adapter.hideFooter()
                            loading = false
                            // Rewinds the counter so the next scroll retries the failed page: a
                            // failed page 3 has already left nextPage at 4, and this sets it back
                            // to 3.
                            if (page > 1) nextPage = page
                            error?.let { handleErrorResponse(it, activity) }
                        }
                    }
                } catch (ex: Exception) {
                    // Any exception in the callback, such as requireActivity on a detached
                    // fragment, is only logged.
                    ex.printStackTrace()
                }
            }
        }

        // Restores the start state, so a stale end or loading flag cannot block paging after a
        // refresh and the next scroll asks for page 2.
        fun reset() {
            this.loading = false
            this.endReached = false
            this.nextPage = 2
        }
    }

    private fun createItemClickHandler(): (Int, LiteOrderModel) -> Unit =
        { position: Int, item: LiteOrderModel ->
            OrderDetailsDialog.newInstance(item._id.toString()).show(
                this@OrderListFragment.supportFragmentManager(),
                OrderDetailsDialog.simpleClassName()
            )
        }

    /**
     * Called by the swipe gesture and by onResume; reset runs first so flags from earlier pages do
     * not carry into the page-1 fetch.
     */
    override fun onRefresh() {
        scrollListener.reset()
        scrollListener.loadPage()
    }

    /**
     * Trims the query and returns a new list of the loaded orders whose id text contains it, in
     * load order; pages not yet fetched are not searched.
     */
    fun filterOrders(filterInput: String): ArrayList<LiteOrderModel> {
        val filteredData: ArrayList<LiteOrderModel>  = arrayListOf()
        val filteredInput = filterInput.trim()
        orders.forEach {
            if (it._id.toString().contains(filteredInput)) {
                filteredData.add(it)
            }
        }
        return filteredData
    }
}
