/*
 * Shows a list of orders as cards, with an optional loading row at the end, and turns each order's
 * status codes into labels, colours and actions. onBindViewHolder sends each order position to
 * bindOrder, which fills the header, calls bindStatus to pick the style and action card, then
 * calls bindOrderItems to build one row per item. The loading row is a flag plus one extra entry
 * appended to orders, and getItemViewType needs both to agree. Tapping a card opens a details
 * dialog, the print button sends the order to the receipt printer, and the action card reports
 * back through listener. Two locks ignore repeated dialog and print taps for a short span.
 */
package app.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.printer.PrinterManager
import app.printer.ReceiptPrinter
import app.ui.extensions.ActionLock
import app.ui.extensions.RelativeTimeFormatter
import app.ui.extensions.formatDecimal
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.hideViews
import app.ui.extensions.inflateFromParent
import app.ui.extensions.inflateWithContext
import app.ui.extensions.middleEllipsis
import app.ui.extensions.parseDateToMillis
import app.ui.extensions.formatDouble
import app.ui.extensions.setGone
import app.ui.extensions.setInvisible
import app.ui.extensions.setVisible
import app.ui.extensions.showViews
import app.ui.extensions.simpleClassName
import app.ui.extensions.toLiteOrderItems
import app.viewholder.OrderViewHolder
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.activity.ChatActivity
import com.raldano.tmmmtchef.db.OrderBadgeModel
import com.raldano.tmmmtchef.dialog.OrderDetailsDialog
import com.raldano.tmmmtchef.listeners.ItemChangeListener
import com.raldano.tmmmtchef.model.LiteOrderItemModel
import com.raldano.tmmmtchef.model.LiteOrderModel

/**
 * orders is changed in place by the helpers below, so the caller's list and this adapter share one
 * list; badges is only read, to find unread counts by order id.
 */
class OrderListAdapter(
    private val orders: ArrayList<LiteOrderModel>,
    private val badges: ArrayList<OrderBadgeModel>,
    private val context: Context,
    var listener: ItemChangeListener?,
    private val fragmentManager: FragmentManager?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True while the last entry of orders is the extra row added by showLoadingFooter;
     * getItemViewType reads it to render that row as the footer.
     */
    private var isLoadingAdded = false
    /**
     * One lock shared by every card: each card's click handler checks it, and showConfirmDialog
     * locks it for 3_000L, so further taps on any card are ignored while it is locked.
     */
    private val dialogThrottle = ActionLock()

    /**
     * Separate lock for the print button, locked with lockFor(1200L) after each print so repeated
     * taps in that span are ignored.
     */
    private val printThrottle = ActionLock()


    override fun getItemCount(): Int = orders.size
    /**
     * Type 3 (footer) is returned only for the last position while the loading flag is set; every
     * other position is type 2. Example: with 5 entries and the flag set, position 4 is 3 and
     * positions 0 to 3 are 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isLastPosition(position) && isLoadingAdded) 3 else 2
    }

    /**
     * Any type other than 2 gets the footer holder, so only 2 and 3 are expected here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> createOrderHolder(parent)
            else -> createFooter(parent)
        }
    }

    /**
     * The type is worked out again from position, and bindOrder still checks the holder class
     * before using it as an OrderViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            2 -> bindOrder(holder, position)
            3 -> bindFooter(holder)
        }
    }

    /* ======================== Orders ======================== */

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun createFooter(parent: ViewGroup) =
        FooterViewHolder(parent.inflateFromParent(R.layout.model_footer_loading))


    /**
     * The loading row shows no data, so there is nothing to bind.
     */
    private fun bindFooter(holder: RecyclerView.ViewHolder) {
    }


    private fun createOrderHolder(parent: ViewGroup) =
        OrderViewHolder(parent.inflateFromParent(R.layout.model_orders_list))


    /**
     * Every view has to be set on each bind, because RecyclerView reuses holders and anything left
     * unset keeps the previous order's content.
     */
    private fun bindOrder(holder: RecyclerView.ViewHolder, position: Int) {
        val order = getItem(position)
        if (holder !is OrderViewHolder) {
            return
        }
        holder.orderId.text = order._id
        holder.orderId.middleEllipsis()
        // storeAckAt is parsed to milliseconds and formatted by RelativeTimeFormatter in the saved
        // language.
        holder.orderDate.text = RelativeTimeFormatter.format(
            context,
            parseDateToMillis(order.storeAckAt),
            context.getSavedLanguage()
        )
        // When the order has no products or no totalCost the text is set to null, which clears it.
        holder.totalCost.text = order.products?.totalCost?.let { it.formatDecimal() }
        val orderItems = toLiteOrderItems(order)
        bindStatus(order, holder, position)
        bindOrderItems(holder, orderItems)

        // Print views are shown only when a printer is connected at bind time.
        if (!PrinterManager.getInstance().isConnected()) {
            hideViews(holder.printOrderView, holder.printer)
        } else {
            showViews(holder.printOrderView, holder.printer)
        }

        // The printer connection is checked again on tap, because it can change after binding; a
        // copy of the order is passed to the printer.
        holder.printOrderView.setOnClickListener {
            if (PrinterManager.getInstance().isConnected() && printThrottle.isUnlocked()) {
                ReceiptPrinter.printLiteOrder(
                    context = context,
                    orderData = order.copy(),
                    isArabic = context.getSavedLanguage() == Language.ARABIC
                )
                // Locked only after a print has started, so taps while disconnected do not lock
                // the button.
                printThrottle.lockFor(1200L)
            }
        }

        // Tapping anywhere on the card opens the details dialog unless dialogThrottle is still
        // locked.
        holder.itemView.setOnClickListener {
            if (dialogThrottle.isUnlocked()) {
                showConfirmDialog(order)
            }
        }

    }

    /**
     * Rebuilds the item rows from scratch: removeAllViews drops rows left over from the order this
     * holder showed before, then one inflated row is added per item, in list order.
     */
    private fun bindOrderItems(holder: OrderViewHolder, orderItems: ArrayList<LiteOrderItemModel>) {
        holder.orderItems.removeAllViews()
        orderItems.forEach { item ->
            val itemView = context.inflateWithContext(R.layout.model_order_item_view, null)

            val itemName = itemView.findViewById<AppCompatTextView>(R.id.uiTvItemName)
            val itemPrice = itemView.findViewById<AppCompatTextView>(R.id.uiTvItemCost)
            val originalPrice = itemView.findViewById<AppCompatTextView>(R.id.uiTvOriginalCost)
            val itemQuantity = itemView.findViewById<AppCompatTextView>(R.id.uiTvItemQuantity)


            // The name is the item name plus the first type and first package, each prefixed by "
            // / " and left out when missing. Example: English, enName Rice, first type Large and
            // no package gives "Rice / Large". Any language other than English uses the arName
            // fields.
            val itemNameStr = if (context.getSavedLanguage() == Language.English) {
                val type = item.meal?.types?.firstOrNull()?.let { " / ${it.name}" }.orEmpty()
                val pack = item.meal?.packages?.firstOrNull()?.let { " / ${it.name}" }.orEmpty()
                "${item.enName}$type$pack"
            } else {
                val type = item.meal?.types?.firstOrNull()?.let { " / ${it.arName}" }.orEmpty()
                val pack = item.meal?.packages?.firstOrNull()?.let { " / ${it.arName}" }.orEmpty()
                "${item.arName}$type$pack"
            }


            itemName.text = itemNameStr
            // A null cost sets the text to null, which clears the price.
            itemPrice.text = item.cost?.let { "${it.toDouble().formatDecimal()} SR" }
            bindOriginalCost(originalPrice, item)
            // Example: quantity 2 is shown as "x2".
            itemQuantity.text = "x${item.quantity}"
            holder.orderItems.addView(itemView)

        }
    }

    /**
     * Branches are tested top to bottom and the first match wins, so orderStatus FIN, EXP and REJ
     * override any productStatus, and CAN or DEC is checked before DACC or ACC. Every match
     * ignores case. Only RDY, PRE and OFD show the action card and chat icon; the other branches
     * hide them together with the badge. Click handlers capture position as it was at bind time.
     */
    private fun bindStatus(order: LiteOrderModel, holder: OrderViewHolder, position: Int) {
        when {
            order.orderStatus.equals("FIN", true) -> {
                applyStatusStyle(
                    holder,
                    R.string.info_delivered_order,
                    R.color.colorGreen,
                    R.color.app_color_green_very_light,
                    R.drawable.bg_green_dash_border
                )

                holder.actionsCard.setGone()
                holder.chatIcon.setGone()
                holder.badgeCount.setGone()
            }

            order.orderStatus.equals("EXP", true) -> {
                applyStatusStyle(
                    holder,
                    R.string.info_expired,
                    R.color.colorGray,
                    R.color.app_color_gray_very_light,
                    R.drawable.bg_gray_dash_border
                )

                holder.actionsCard.setGone()
                holder.chatIcon.setGone()
                holder.badgeCount.setGone()
            }

            order.orderStatus.equals("REJ", true) -> {
                applyStatusStyle(
                    holder,
                    R.string.info_reject_order,
                    R.color.colorGray,
                    R.color.app_color_gray_very_light,
                    R.drawable.bg_gray_dash_border
                )

                holder.actionsCard.setGone()
                holder.chatIcon.setGone()
                holder.badgeCount.setGone()
            }

            // Cancelled and new orders hide the action card, chat icon and badge too.
            order.orderStatus.equals("CAN", true) || order.productStatus.equals(
                "DEC",
                true
            ) -> {
                applyStatusStyle(
                    holder,
                    R.string.info_cancelled_order,
                    R.color.colorGray,
                    R.color.app_color_gray_very_light,
                    R.drawable.bg_gray_dash_border
                )
                holder.actionsCard.setGone()
                holder.chatIcon.setGone()
                holder.badgeCount.setGone()
            }

            order.orderStatus.equals("DACC", true) || order.productStatus.equals(
                "ACC",
                true
            ) -> {
                applyStatusStyle(
                    holder,
                    R.string.info_new_order,
                    R.color.colorRed,
                    R.color.app_color_red_very_light,
                    R.drawable.bg_red_dash_border
                )
                holder.actionsCard.setGone()
                holder.chatIcon.setGone()
                holder.badgeCount.setGone()
            }

            // Ready: the card reads track and calls onItemUpdated with the order id, or an empty
            // string when the id is null.
            order.productStatus.equals("RDY", true) -> {
                holder.actionsCard.setVisible()
                holder.actionsCard.setCardBackgroundColor(
                    ContextCompat.getColor(context, R.color.colorOrange)
                )
                val trackButton = holder.trackButton
                trackButton.text = context.getString(R.string.track)
                trackButton.setTextColor(ContextCompat.getColor(context, R.color.colorOrange))
                trackButton.background = ContextCompat.getDrawable(context, R.drawable.bg_track_button_light_amber)
                holder.actionsCard.setOnClickListener {
                    listener?.onItemUpdated(position, order._id ?: "")
                }
                holder.chatIcon.setVisible()
                holder.chatIcon.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorOrange), PorterDuff.Mode.SRC_IN
                )
                holder.chatIcon.setBackgroundResource(R.drawable.bg_round_orange)
                bindBadge(holder.badgeCount, order._id)
                holder.chatIcon.setOnClickListener {
                    startChat(order)
                }
                applyStatusStyle(
                    holder,
                    R.string.info_prepared,
                    R.color.colorOrange,
                    R.color.app_color_amber_very_light,
                    R.drawable.bg_orange_dash_border
                )
            }

            // Preparing: the card shows the ready button and calls onItemChanged rather than
            // onItemUpdated.
            order.productStatus.equals("PRE", true) -> {
                holder.actionsCard.setVisible()
                holder.actionsCard.setCardBackgroundColor(
                    ContextCompat.getColor(context, R.color.colorGreen)
                )
                val trackButton = holder.trackButton
                trackButton.text = context.getString(R.string.btn_ready)
                trackButton.setTextColor(ContextCompat.getColor(context, R.color.white))
                trackButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen))
                holder.actionsCard.setOnClickListener {
                    listener?.onItemChanged(position, order._id ?: "")
                }
                holder.chatIcon.setVisible()
                bindBadge(holder.badgeCount, order._id)
                holder.chatIcon.setOnClickListener {
                    startChat(order)
                }
                applyStatusStyle(
                    holder,
                    R.string.info_preparing,
                    R.color.colorGreen,
                    R.color.app_color_green_very_light,
                    R.drawable.bg_green_dash_border
                )
            }

            // Out for delivery uses the same card, listener call and chat setup as RDY; only the
            // status label differs.
            order.productStatus.equals("OFD", true) -> {
                holder.actionsCard.setVisible()
                holder.actionsCard.setCardBackgroundColor(
                    ContextCompat.getColor(context, R.color.colorOrange)
                )
                val trackButton = holder.trackButton
                trackButton.text = context.getString(R.string.track)
                trackButton.setTextColor(ContextCompat.getColor(context, R.color.colorOrange))
                trackButton.background = ContextCompat.getDrawable(context, R.drawable.bg_track_button_light_amber)

                holder.actionsCard.setOnClickListener {
                    listener?.onItemUpdated(position, order._id ?: "")
                }
                holder.chatIcon.setVisible()
                holder.chatIcon.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorOrange), PorterDuff.Mode.SRC_IN
                )
                holder.chatIcon.setBackgroundResource(R.drawable.bg_round_orange)
                bindBadge(holder.badgeCount, order._id)
                holder.chatIcon.setOnClickListener {
                    startChat(order)
                }
                applyStatusStyle(
                    holder,
                    R.string.info_out_to_delivery,
                    R.color.colorOrange,
                    R.color.app_color_amber_very_light,
                    R.drawable.bg_orange_dash_border
                )
            }
        }
    }


    /**
     * The lock is set before the dialog is built so that taps arriving in the meantime are
     * ignored. fragmentManager must not be null here, because the !! throws otherwise.
     */
    private fun showConfirmDialog(order: LiteOrderModel) {
        dialogThrottle.lockFor(3_000L)
        val dialog = OrderDetailsDialog.newInstance(order._id.toString())
        val tag = OrderDetailsDialog.simpleClassName()
        dialog.show(fragmentManager!!, tag)
    }

    /**
     * Opens ChatActivity with the order id and userPkid as extras under the keys shown.
     */
    private fun startChat(order: LiteOrderModel) {
        val chatIntent = Intent(context, ChatActivity::class.java)
            .putExtra("key.order.id", order._id)
            .putExtra("key.user.pkid", order.userPkid)
        context.startActivity(chatIntent)
    }

    /**
     * colorRes tints the status text, divider, details card, total and SR caption; bgRes fills
     * only the card background; drawableRes is the background of the status label.
     */
    private fun applyStatusStyle(
        holder: OrderViewHolder,
        labelRes: Int,
        colorRes: Int,
        bgRes: Int,
        drawableRes: Int
    ) {
        val statusView = holder.orderStatus
        statusView.text = context.getString(labelRes)
        statusView.setTextColor(ContextCompat.getColor(context, colorRes))
        statusView.background = ContextCompat.getDrawable(context, drawableRes)

        holder.background.setBackgroundColor(ContextCompat.getColor(context, bgRes))
        holder.divider.setBackgroundColor(ContextCompat.getColor(context, colorRes))
        holder.orderDetailsCard.setCardBackgroundColor(ContextCompat.getColor(context, colorRes))
        holder.totalCost.setTextColor(ContextCompat.getColor(context, colorRes))
        holder.captionSr.setTextColor(ContextCompat.getColor(context, colorRes))

    }

    /**
     * Uses the first badge whose orderId matches. When nothing matches or the count is zero, the
     * view is hidden with setInvisible, so it keeps its space. Example: a badge with orderCount 3
     * shows "3".
     */
    private fun bindBadge(tv: TextView, orderId: String?) {
        val count = badges.firstOrNull { it.orderId == orderId }?.orderCount ?: 0
        if (count > 0) {
            tv.setVisible()
            tv.text = count.toString()
        } else {
            tv.setInvisible()
        }
    }

    /**
     * The original price is shown only when it is greater than the current cost after both go
     * through formatDouble, and a missing value counts as 0.0. Example: original 30 and cost 25
     * shows the original with SR, struck through; equal values hide it.
     */
    private fun bindOriginalCost(tv: AppCompatTextView, item: LiteOrderItemModel?) {
        if (item == null) {
            tv.setGone()
            return
        }

        val original = item.originalCost?.formatDouble() ?: 0.0
        val current = item.cost?.formatDouble() ?: 0.0
        if (original > current) {
            tv.setVisible()
            tv.text = "${(item.originalCost ?: 0.0).formatDecimal()} SR"
            // Strike-through is added to the existing paint flags.
            tv.paintFlags = tv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            tv.setGone()
        }
    }

    /* ======================== Helpers ======================== */

    fun addItem(item: LiteOrderModel) {
        // Appends the order and notifies only the new last index.
        orders.add(item)
        notifyItemInserted(orders.size - 1)
    }

    /**
     * Each item sends its own insert notification.
     */
    fun addItems(items: List<LiteOrderModel>) = items.forEach { addItem(it) }

    /**
     * orders must already hold at least one entry, or orders[0] throws; the added entry makes
     * getItemCount include the footer row.
     */
    fun showLoadingFooter() {
        isLoadingAdded = true
        orders.add(orders[0]) // Dummy object just to trigger footer binding
        notifyItemInserted(orders.size - 1)
    }

    /**
     * The flag is reset too, because the footer entry is dropped along with everything else.
     */
    fun clear() {
        isLoadingAdded = false
        orders.clear()
        notifyDataSetChanged()
    }

    /**
     * Compares against the current size, so after showLoadingFooter the last position is the
     * footer entry.
     */
    protected fun isLastPosition(position: Int): Boolean {
        return position == orders.size - 1
    }

    private fun getItem(position: Int): LiteOrderModel {
        return orders[position]
    }

    /**
     * Does nothing unless the flag is set. Otherwise it removes the last entry, which is the
     * footer entry only if nothing was appended after showLoadingFooter.
     */
    fun hideLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false
            val position = orders.size - 1
            if (getItem(position) != null) {
                orders.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }


}
