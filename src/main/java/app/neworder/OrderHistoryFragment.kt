/*
 * Shows a paged list of past orders for the status and date filter given in the arguments, and
 * opens an order's details dialog on tap. bindViews reads the date filter, wires the RecyclerView
 * to the shared adapter and the inner scroll listener, and requests page 1. Later pages are
 * requested from onScrolled. The listener's loading, endReached and nextPage fields decide whether
 * another fetch may start. Its callback clears the adapter on page 1, appends rows and shows or
 * hides the footer.
 */
package app.neworder

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Outcome
import app.ui.adapter.OrderHistoryAdapter
import app.ui.extensions.buildBundle
import app.ui.extensions.enqueue
import app.ui.extensions.getCurrentUserId
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.showSomethingWrongToast
import app.ui.extensions.simpleClassName
import app.ui.extensions.supportFragmentManager
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.dialog.OrderDetailsDialog
import com.raldano.tmmmtchef.model.LiteOrderModel

class OrderHistoryFragment : LifecycleFragment() {
    companion object HistoryFragmentFactory {
        /**
         * Stores both values under the argument keys that bindViews and loadPage read back; either
         * may be null.
         */
        fun newInstance(
            orderStatus: String?,
            dateFilter: String?
        ): Fragment {
            return OrderHistoryFragment().apply {
                arguments = buildBundle {
                    putString("key.order.status", orderStatus)
                    putString("key.date.filter", dateFilter)
                }
            }
        }
    }

    /**
     * Lazy, so the click handler is attached when setupRecyclerView first uses the adapter.
     */
    private val adapter by lazy { OrderHistoryAdapter().apply { itemClickListener = createItemClickHandler() } }
    private var dateFilter: String? = null

    override fun layoutId(): Int {
        return R.layout.fragment_order_history
    }

    override fun releaseViews() {}

    override fun bindViews(view: View) {
        // Must be set before loadPage runs, which sends it as createdAt.
        dateFilter = this.arguments?.getString("key.date.filter")
        setupRecyclerView()
        scrollListener.loadPage()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addOnScrollListener(scrollListener)
            adapter = this@OrderHistoryFragment.adapter
        }
        scrollListener.loadPage()
    }

    private val scrollListener: HistoryScrollListener = HistoryScrollListener()

    inner class HistoryScrollListener : RecyclerView.OnScrollListener() {
        private val pageSize = 10
        private var loading = false
        private var endReached = false
        // Page 1 is fetched from bindViews, so scrolling starts at 2; onScrolled requests the
        // current value and then advances it.
        private var nextPage = 2

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val layoutManager = recyclerView.layoutManager

            val itemsCount = layoutManager?.childCount ?: 0
            val totalItemCount = layoutManager?.itemCount ?: 0

            // First visible adapter position, -1 when nothing is laid out, or 0 when there is no
            // layout manager.
            val pastItemCount = (recyclerView.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition() ?: 0

            // Fires when the last visible row reaches the end: with 20 items and 6 visible from
            // position 14, 6 + 14 >= 20. Lists shorter than pageSize never fetch more.
            if (!loading && !endReached && ((itemsCount + pastItemCount) >= totalItemCount) && pastItemCount >= 0 && totalItemCount >= pageSize) {
                loadPage(nextPage++)
                loading = true
            }
        }

        // onScrolled uses the default limit of 25, while a response counts as full once it has at
        // least pageSize (10) items.
        fun loadPage(page: Int = 1, limit: Int = 25) {
            getServiceClient().fetchLiteOrders(
                chefPkid = getCurrentUserId(),
                tab = this@OrderHistoryFragment.arguments?.getString("key.order.status"),
                page = page,
                count = limit,
                subType = getUserProfileFromDB()?.subType,
                durationOfHistory = "1W",
                createdAt = dateFilter,
                selectParticularKeys = true,
                selectValues = "storeAckAt"
            ).enqueue { response, error, outcome ->
                when (outcome) {
                    Outcome.Success -> response?.data?.let {
                        adapter.hideFooter()
                        // Page 1 replaces the list rather than appending to it.
                        if (page == 1) adapter.clearItems()
                        // A full page keeps paging open behind a footer row; a shorter page marks
                        // the end, so onScrolled stops requesting.
                        if (it.size >= pageSize) {
                            adapter.addItems(it)
                            adapter.showFooter()
                        } else {
                            adapter.addItems(it)
                            endReached = true
                        }
                        loading = false
                    } ?: requireActivity().showSomethingWrongToast()
                    Outcome.Failure -> {
                        adapter.hideFooter()
                        error?.let { handleErrorResponse(it, activity) }
                    }
                }
            }
        }
    }

    /**
     * Ignores the position and shows the details dialog for the tapped order's id with the flag
     * true, tagged by the dialog's simple class name.
     */
    private fun createItemClickHandler(): (Int, LiteOrderModel) -> Unit =
        { position: Int, item: LiteOrderModel ->
            OrderDetailsDialog.newInstance(item._id.toString(), true).show(
                this@OrderHistoryFragment.supportFragmentManager(),
                OrderDetailsDialog.simpleClassName()
            )
        }
}
