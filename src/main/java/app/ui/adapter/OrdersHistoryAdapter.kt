/*
 * Shows a list of order summaries, each row with a relative creation time, the order id shortened
 * in the middle, the total cost and a status badge. setOrders replaces the adapter's own copy of
 * the list and redraws every row. onBindViewHolder fills the text fields, then applyOrderStatus
 * picks a label, color and background from the order and product status codes, and
 * applyStatusStyle applies them to the badge and tints the cost and accent views. Row clicks go
 * back to onOrderClick with the order at the clicked position.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.RelativeTimeFormatter
import app.ui.extensions.formatDecimal
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.middleEllipsis
import app.ui.extensions.parseDateToMillis
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.LiteOrderModel

/**
 * Orders history adapter
 *@property onOrderClick -- called with the clicked order
 * */
class OrdersHistoryAdapter(private val onOrderClick: ((order:LiteOrderModel)->Unit)?)
    : RecyclerView.Adapter<OrdersHistoryAdapter.OrderViewHolder>(){

    /**
     * Owned by the adapter; setOrders copies into it, so later changes to the caller's list are
     * not shown until setOrders is called again.
     */
    private val orders = ArrayList<LiteOrderModel>()

    inner class OrderViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        /**Passes the clicked order to onOrderClick*/
        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION when the holder has no current position, for
                // example after notifyDataSetChanged and before the next layout, so such clicks
                // are ignored instead of indexing the list with -1.
                if (adapterPosition != RecyclerView.NO_POSITION) onOrderClick?.invoke(orders[adapterPosition])
            }
        }
    }

    /**
     * Clears and refills rather than comparing old and new lists, so every visible row is rebound.
     */
    fun setOrders(newOrders: ArrayList<LiteOrderModel>) {
        orders.clear()
        orders.addAll(newOrders)

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.model_order_history, parent, false)

        return OrderViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val itemModel = orders[position]
        val itemView=holder.itemView

        val dateView=itemView.findViewById<TextView>(R.id.uiTvOrderDate)
        val context= itemView.context
        // createdAt is parsed to milliseconds and passed, with the saved app language, to
        // RelativeTimeFormatter.
        dateView.text=RelativeTimeFormatter.format(
            context, parseDateToMillis(itemModel.createdAt),itemView.context.getSavedLanguage())

        val orderIdView=itemView.findViewById<AppCompatTextView>(R.id.uiTvOrderId)
        orderIdView.text=itemModel._id
        orderIdView.middleEllipsis()

        //price
        val priceView=itemView.findViewById<TextView>(R.id.uiTvTotalCost)
        // If products or totalCost is null the safe calls yield null, so the cost text is left
        // empty.
        priceView.text=itemModel.products?.totalCost?.formatDecimal()
        //status

        applyOrderStatus(itemModel,itemView)

    }



    private fun applyOrderStatus(model: LiteOrderModel, itemView:View) {
                // Branches are tested top to bottom and the first match wins, with codes compared
                // case-insensitively. orderStatus codes are checked before productStatus codes, so
                // an order with orderStatus "CAN" and productStatus "RDY" gets the cancelled
                // style, and "fin" matches the first branch.
                when {
                    model.orderStatus.equals("FIN", true) -> {
                        applyStatusStyle(
                            itemView,
                            R.string.info_delivered_order,
                            R.color.colorGreen,
                            R.drawable.bg_green_dash_border
                        )
                    }
                    model.orderStatus.equals("EXP", true) -> {
                        applyStatusStyle(
                            itemView,
                            R.string.info_expired,
                            R.color.colorGray,
                            R.drawable.bg_gray_dash_border
                        )
                    }
                    model.orderStatus.equals("REJ", true) -> {
                        applyStatusStyle(
                            itemView,
                            R.string.info_reject_order,
                            R.color.colorGray,
                            R.drawable.bg_gray_dash_border
                        )
                    }
                    (model.orderStatus.equals("CAN", true)
                            or model.productStatus.equals("DEC", true)) -> {
                        // Reached when either the order code is CAN or the product code is DEC;
                        // Kotlin's infix or evaluates both comparisons.
                        applyStatusStyle(
                            itemView,
                            R.string.info_cancelled_order,
                            R.color.colorGray,
                            R.drawable.bg_gray_dash_border
                        )
                    }
                    (model.orderStatus.equals("DACC", true) or
                            model.productStatus.equals("ACC", true)) -> {
                        // Reached when either the order code is DACC or the product code is ACC,
                        // provided no earlier branch matched.
                        applyStatusStyle(
                            itemView,
                            R.string.info_new_order,
                            R.color.colorRed,
                            R.drawable.bg_red_dash_border
                        )
                    }
                    (model.productStatus.equals("RDY", true)) -> {
                        applyStatusStyle(
                            itemView,
                            R.string.info_prepared,
                            R.color.colorOrange,
                            R.drawable.bg_orange_dash_border
                        )
                    }
                    (model.productStatus.equals("PRE", true)) -> {
                        applyStatusStyle(
                            itemView,
                            R.string.info_preparing,
                            R.color.colorOrange,
                            R.drawable.bg_orange_dash_border
                        )
                    }
                    (model.productStatus.equals("OFD", true)) -> {
                        applyStatusStyle(
                            itemView,
                            R.string.info_out_to_delivery,
                            R.color.colorBlue,
                            R.drawable.bg_blue_dash_border
                        )
                    }
                }
    }

    private fun applyStatusStyle(
        view: View,
        @androidx.annotation.StringRes titleRes: Int,
        @androidx.annotation.ColorRes colorRes: Int,
        @androidx.annotation.DrawableRes bgRes: Int
    ) {



        val ctx = view.context
        // Resolved once and reused for the badge text, the cost text, the accent text and the
        // accent card, so all four share the status color.
        val color = ContextCompat.getColor(ctx, colorRes)

        view.findViewById<AppCompatTextView>(R.id.uiTvOrderStatus).apply {
            text = ctx.getString(titleRes)
            setTextColor(color)
            background = ContextCompat.getDrawable(ctx, bgRes)
        }

        // Tints views outside the badge too, so the total cost set in onBindViewHolder takes the
        // status color.
        view.findViewById<AppCompatTextView>(R.id.uiTvTotalCost).setTextColor(color)
        view.findViewById<AppCompatTextView>(R.id.uiTvStatusAccent).setTextColor(color)
        view.findViewById<CardView>(R.id.uiCardStatusAccent).setCardBackgroundColor(color)
    }



    override fun getItemCount() = orders.size
}
