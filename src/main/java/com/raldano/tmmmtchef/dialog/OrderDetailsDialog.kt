/*
 * Builds a bottom sheet from an order id and a history flag passed in its arguments and shows the
 * id at once. It then fetches the order and fills in the customer, total, item list and status
 * when the answer arrives. The status decides the label, its colour and which of the two action
 * buttons show. Either button starts its activity with the order id and closes the sheet. A failed
 * fetch reports the error and closes the sheet.
 */
package com.raldano.tmmmtchef.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Outcome
import app.ui.adapter.OrderItemAdapter
import app.ui.extensions.enqueue
import app.ui.extensions.formatDecimal
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.simpleClassName
import app.ui.extensions.toOrderItems
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.activity.OrderEditActivity
import com.raldano.tmmmtchef.activity.RatingActivity
import com.raldano.tmmmtchef.model.OrderModel

/**
 * Shows one order, fetched by its id: id, status, customer, items and total. From here the chef
 * edits an order that is still new or being prepared (OrderEditActivity) and rates a delivered one
 * (RatingActivity). Opened from the history screen, the order is a record: no edit button.
 */
class OrderDetailsDialog : BottomSheetDialogFragment() {

    /**
     * Read on first use, after newInstance has set the arguments; without an id it is the empty
     * string.
     */
    private val orderId by lazy { arguments?.getString(KEY_ORDER_ID).orEmpty() }
    private val isHistory by lazy { arguments?.getBoolean(KEY_IS_HISTORY, false) ?: false }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The id passed in shows while the order loads; bindOrder later replaces it with the
        // order's own _id.
        view.findViewById<TextView>(R.id.uiTvOrderId).text = orderId
        view.findViewById<RecyclerView>(R.id.uiRvOrderItems).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // With nested scrolling off, the item list takes no part in the sheet's nested-scroll
            // handling.
            isNestedScrollingEnabled = false
        }
        view.findViewById<AppCompatButton>(R.id.uiBtnEditOrder).setOnClickListener {
            // Each activity is given the id under its own extra key: OrderEditActivity under
            // OrderId, RatingActivity under key.order.id.
            openOrder(Intent(requireContext(), OrderEditActivity::class.java).putExtra("OrderId", orderId))
        }
        view.findViewById<AppCompatButton>(R.id.uiBtnRateOrder).setOnClickListener {
            openOrder(Intent(requireContext(), RatingActivity::class.java).putExtra("key.order.id", orderId))
        }
        fetchOrder()
    }

    private fun fetchOrder() {
        getServiceClient().getOrderById(orderId).enqueue { order, errorResponse, outcome ->
            // The answer may come after the sheet was closed.
            val view = view ?: return@enqueue
            // The spinner goes away on both outcomes; a Success with no order leaves the sheet as
            // first drawn.
            view.findViewById<ProgressBar>(R.id.uiPbOrderDetails).visibility = View.GONE
            when (outcome) {
                Outcome.Success -> order?.let { bindOrder(view, it) }
                Outcome.Failure -> {
                    handleErrorResponse(errorResponse, activity)
                    // Allows state loss because the answer can arrive after the activity has saved
                    // its state, when a plain dismiss would throw.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    private fun bindOrder(view: View, order: OrderModel) {
        view.findViewById<TextView>(R.id.uiTvOrderId).text = order._id
        view.findViewById<TextView>(R.id.uiTvCustomerName).text =
            getString(R.string.order_details_customer, order.userName.orEmpty())
        // With no products or no total the text is null, which leaves the view empty.
        view.findViewById<TextView>(R.id.uiTvTotalCost).text =
            order.products?.totalCost?.let { "${getString(R.string.total_cost)} ${it.formatDecimal()} SR" }
        view.findViewById<RecyclerView>(R.id.uiRvOrderItems).adapter =
            OrderItemAdapter(requireContext(), toOrderItems(order))
        bindStatus(view, order)
    }

    /**
     * The order status first, then the product status. New (DACC/PEN, or product ACC) and
     * preparing (PRE) orders may be edited, delivered (FIN) ones rated.
     */
    private fun bindStatus(view: View, order: OrderModel) {
        val statusView = view.findViewById<TextView>(R.id.uiTvOrderStatus)
        val editButton = view.findViewById<AppCompatButton>(R.id.uiBtnEditOrder)
        val rateButton = view.findViewById<AppCompatButton>(R.id.uiBtnRateOrder)
        fun show(labelRes: Int, colorRes: Int, editable: Boolean = false, rateable: Boolean = false) {
            statusView.text = getString(labelRes)
            statusView.setTextColor(ContextCompat.getColor(requireContext(), colorRes))
            // History rows never show the edit button, whatever the status; the rate button does
            // not depend on the flag.
            editButton.visibility = if (editable && !isHistory) View.VISIBLE else View.GONE
            rateButton.visibility = if (rateable) View.VISIBLE else View.GONE
        }

        when {
            // Order status is checked first, so an order FIN with product status PRE shows as
            // delivered. The comparisons ignore case, and a null status never matches.
            order.orderStatus.equals("FIN", true) ->
                show(R.string.info_delivered_order, R.color.colorGreen, rateable = true)
            order.orderStatus.equals("EXP", true) -> show(R.string.info_expired, R.color.colorGray)
            order.orderStatus.equals("REJ", true) -> show(R.string.info_reject_order, R.color.colorGray)
            order.orderStatus.equals("CAN", true) || order.productStatus.equals("DEC", true) ->
                show(R.string.info_cancelled_order, R.color.colorGray)
            // Example: order PEN with product RDY reads as new and editable, because this branch
            // comes before the RDY one.
            order.orderStatus.equals("DACC", true) || order.orderStatus.equals("PEN", true) ||
                    order.productStatus.equals("ACC", true) ->
                show(R.string.info_new_order, R.color.colorRed, editable = true)
            order.productStatus.equals("RDY", true) -> show(R.string.info_prepared, R.color.colorOrange)
            order.productStatus.equals("PRE", true) ->
                show(R.string.info_preparing, R.color.colorGreen, editable = true)
            // A status that matches no branch leaves the label and both buttons as the layout set
            // them.
            order.productStatus.equals("OFD", true) -> show(R.string.info_out_to_delivery, R.color.colorOrange)
        }
    }

    private fun openOrder(intent: Intent) {
        // The activity is started before dismiss, so the fragment is still attached when
        // startActivity runs.
        startActivity(intent)
        dismiss()
    }

    companion object OrderDetailsDialogFactory {
        private const val KEY_ORDER_ID = "key.order.id"
        private const val KEY_IS_HISTORY = "key.is.history"

        /**
         * The tag callers show the dialog with: they pass OrderDetailsDialog.simpleClassName(),
         * which is the name of this companion, so HomeActivity finds the dialog by TAG.
         */
        val TAG: String = simpleClassName()

        fun newInstance(orderId: String, isHistory: Boolean = false): OrderDetailsDialog {
            val dialog = OrderDetailsDialog()
            // Sized for the two arguments below.
            val args = Bundle(2)
            args.putString(KEY_ORDER_ID, orderId)
            args.putBoolean(KEY_IS_HISTORY, isHistory)
            dialog.arguments = args
            return dialog
        }
    }
}
