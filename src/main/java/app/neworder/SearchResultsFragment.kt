/*
 * Shows order search results as a scrolling list, with a "no orders" group shown when the list is
 * empty. onCreateView inflates the layout, and onViewCreated then attaches the list to the
 * adapter. Callers hand results to showResults, which toggles the empty group and passes the
 * orders to the adapter. showResults calls requireView, so it must only run while the view exists.
 * Tapping a row opens an order details dialog for that order's id.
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
import app.ui.adapter.OrdersHistoryAdapter
import app.ui.extensions.setGone
import app.ui.extensions.setVisible
import app.ui.extensions.simpleClassName
import app.ui.extensions.supportFragmentManager
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.dialog.OrderDetailsDialog
import com.raldano.tmmmtchef.model.LiteOrderModel

class SearchResultsFragment : Fragment() {

    private val onItemClick: (LiteOrderModel) -> Unit = { item ->
        OrderDetailsDialog.newInstance(item._id.toString())
            .show(supportFragmentManager(), OrderDetailsDialog.simpleClassName())
    }

    /**
     * Lazy and held by the fragment, so one adapter is built on first use and reused if the view
     * is recreated.
     */
    private val adapter by lazy { OrdersHistoryAdapter(onItemClick) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            // The label is needed because inside apply a plain adapter would mean the
            // RecyclerView's own property.
            adapter = this@SearchResultsFragment.adapter
        }
    }

    fun showResults(orders: ArrayList<LiteOrderModel>) {
        updateEmptyState(orders.isNotEmpty())
        adapter.setOrders(orders)
    }

    /**
     * A non-empty list hides the group and an empty one shows it.
     */
    private fun updateEmptyState(hasResults: Boolean) {
        if (hasResults)
            requireView().findViewById<Group>(R.id.uiGroupNoOrders).setGone()
        else
            requireView().findViewById<Group>(R.id.uiGroupNoOrders).setVisible()
    }

}
