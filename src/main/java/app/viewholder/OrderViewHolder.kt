/*
 * Caches the views of one order row, each found by id in the row view when the holder is built, so
 * binding a reused holder needs no further lookups. The holder keeps no state and no listeners,
 * and whoever binds it reads and writes these views directly. Each lookup's type comes from the
 * declared field type. A view of another class at that id throws ClassCastException at
 * construction, and an id absent from the layout fails there as well.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.raldano.tmmmtchef.R

/**
 * One row of OrderListAdapter (layout model_orders_list). The adapter binds every view itself.
 */
class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val orderId: TextView = view.findViewById(R.id.uiTvOrderId)
    val orderDate: TextView = view.findViewById(R.id.uiTvOrderDate)
    val totalCost: TextView = view.findViewById(R.id.uiTvTotalCost)
    // The "SR" caption beside the total, tinted with it.
    val captionSr: TextView = view.findViewById(R.id.uiTvCaptionSr)
    val orderStatus: TextView = view.findViewById(R.id.uiTvOrderStatus)
    // The label inside actionsCard: "Ready" for preparing orders, "Track" for ready and dispatched ones.
    val trackButton: TextView = view.findViewById(R.id.uiTvTrack)
    val badgeCount: TextView = view.findViewById(R.id.uiTvBadgeCount)
    // The tappable print area and the printer icon; both are hidden when no printer is connected.
    val printOrderView: View = view.findViewById(R.id.uiViewPrintOrder)
    val printer: View = view.findViewById(R.id.uiIvPrinter)
    // The row's background container and the line under the header.
    val background: View = view.findViewById(R.id.uiViewBackground)
    val divider: View = view.findViewById(R.id.uiViewDivider)
    val actionsCard: CardView = view.findViewById(R.id.uiCvActions)
    val orderDetailsCard: CardView = view.findViewById(R.id.uiCvOrderDetails)
    val chatIcon: ImageView = view.findViewById(R.id.uiIvChat)
    /**
     * A plain container rather than a list, so its rows are child views.
     */
    val orderItems: LinearLayout = view.findViewById(R.id.uiLlOrderItems)
}
