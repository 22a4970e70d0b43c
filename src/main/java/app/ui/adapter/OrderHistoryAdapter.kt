/*
 * Binds a list of order summaries, one row each, showing a relative acknowledgement time, the
 * order id, the total cost and a status badge. The badge text and background, and the tint of the
 * cost, currency label and order-number card, all come from one status rule chosen in bindStatus.
 * A row slides in from the bottom only when its position is beyond the highest position bound so
 * far. A row click hands its position and item to itemClickListener.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.RelativeTimeFormatter
import app.ui.extensions.animateViewFromBottom
import app.ui.extensions.formatDecimal
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.inflateFromParent
import app.ui.extensions.middleEllipsis
import app.ui.extensions.parseDateToMillis
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.LiteOrderModel

class OrderHistoryAdapter : FooterLoadingAdapter<LiteOrderModel>() {


    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private var lastPosition = -1
    override fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return OrderHistoryViewHolder(parent.inflateFromParent(R.layout.model_order_history))
    }

    /**
     * One color tints the status text, total cost, currency label and the order-number card; the
     * drawable becomes the status text background.
     */
    private fun applyStatusStyle(view: View, messageRes: Int, colorRes: Int, drawableRes: Int) {
        val context = view.context
        val color = ContextCompat.getColor(context, colorRes)
        val statusTextView = view.findViewById<TextView>(R.id.statusView)
        with(statusTextView) {
            text = context.getString(messageRes)
            setTextColor(color)
            background = ContextCompat.getDrawable(context, drawableRes)
        }
        view.findViewById<AppCompatTextView>(R.id.uiTvTotalCost).setTextColor(color)
        view.findViewById<AppCompatTextView>(R.id.tvRiyal).setTextColor(color)
        view.findViewById<CardView>(R.id.cardViewOrderNumber).setCardBackgroundColor(color)
    }

    private fun bindStatus(model: LiteOrderModel, view: View) {
        with(model) {
            // Branches are tried in order, the first match wins, and all comparisons ignore case;
            // orderStatus checks come first, so an order with orderStatus FIN and productStatus
            // PRE is shown as delivered.
            when {
                orderStatus.equals("FIN", true) -> applyStatusStyle(
                    view,
                    R.string.info_delivered_order,
                    R.color.colorGreen,
                    R.drawable.bg_green_dash_border
                )


                orderStatus.equals("EXP", true) -> applyStatusStyle(
                    view,
                    R.string.info_expired,
                    R.color.colorGray,
                    R.drawable.bg_gray_dash_border
                )

                orderStatus.equals("REJ", true) -> applyStatusStyle(
                    view,
                    R.string.info_reject_order,
                    R.color.colorGray,
                    R.drawable.bg_gray_dash_border
                )


                // Either a CAN order status or a DEC product status gives the cancelled style; the
                // infix or evaluates both sides.
                orderStatus.equals("CAN", true) or
                        productStatus.equals("DEC", true) -> applyStatusStyle(
                    view,
                    R.string.info_cancelled_order,
                    R.color.colorGray,
                    R.drawable.bg_gray_dash_border
                )


                orderStatus.equals("DACC", true) or
                        productStatus.equals("ACC", true) -> applyStatusStyle(
                    view,
                    R.string.info_new_order,
                    R.color.colorRed,
                    R.drawable.bg_red_dash_border
                )


                productStatus.equals("RDY", true) -> applyStatusStyle(
                    view,
                    R.string.info_prepared,
                    R.color.colorOrange,
                    R.drawable.bg_orange_dash_border
                )


                productStatus.equals("PRE", true) -> applyStatusStyle(
                    view,
                    R.string.info_preparing,
                    R.color.colorOrange,
                    R.drawable.bg_orange_dash_border
                )


                productStatus.equals("OFD", true) -> applyStatusStyle(
                    view,
                    R.string.info_out_to_delivery,
                    R.color.colorBlue,
                    R.drawable.bg_blue_dash_border
                )
            }

        }
    }

    override fun bindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // After positions 0 to 10 have been bound, rebinding position 4 while scrolling back skips
        // the animation, since lastPosition is never lowered here.
        if (lastPosition < position) {
            lastPosition = position
            viewHolder.itemView.animateViewFromBottom()
        }
        val model = items[position]
        // A holder of another type returns here without binding, after the animation step above
        // has already run.
        with(viewHolder as? OrderHistoryViewHolder ?: return) {
            itemView.findViewById<TextView>(R.id.uiTvOrderDate).text =
                RelativeTimeFormatter.format(
                    itemView.context,
                    parseDateToMillis(model.storeAckAt),
                    itemView.context.getSavedLanguage()
                )
            itemView.findViewById<TextView>(R.id.uiTvOrderId).text = model._id
            // uiTvOrderId is looked up twice: once to set the id, then again to apply
            // middleEllipsis.
            itemView.findViewById<AppCompatTextView>(R.id.uiTvOrderId)
                .middleEllipsis()
            // A null products or totalCost leaves the cost text empty.
            itemView.findViewById<TextView>(R.id.uiTvTotalCost)
                .text = model.products?.totalCost?.formatDecimal()
            bindStatus(model, itemView)

        }

    }


    inner class OrderHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // The row click is reported through itemClickListener with the position at click time
            // and that item.
            view.setOnClickListener {
                itemClickListener?.invoke(adapterPosition, items[adapterPosition])
            }
        }

    }
}
