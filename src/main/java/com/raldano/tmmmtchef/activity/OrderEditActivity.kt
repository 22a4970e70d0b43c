/*
 * Shows one order, loaded by the id passed in the launching intent, and lets the user edit its
 * line items. The order is fetched again on every resume, so changes made in the customization or
 * menu screens show up when the user comes back. Each successful fetch stores the response in
 * order and then runs updateViews, which fills the header, status banner and item list. Tapping a
 * row fetches that product and opens customization. Removing a row asks for confirmation, deletes
 * the item on the server, then fetches the order again.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.listeners.ItemQuantityListener
import com.raldano.tmmmtchef.model.OrderItemModel
import com.raldano.tmmmtchef.model.OrderModel
import com.raldano.tmmmtchef.model.ProductsModelForSep
import com.raldano.tmmmtchef.model.StoreModel
import app.common.enums.Language
import app.common.enums.OrderEvent
import app.common.enums.Outcome
import app.ui.adapter.OrderItemEditAdapter
import app.ui.extensions.dismissProgress
import app.ui.extensions.enqueue
import app.ui.extensions.formatDateTimeWeekday
import app.ui.extensions.formatDecimal
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.middleEllipsis
import app.ui.extensions.sendEndJourneyEvent
import app.ui.extensions.setGravityStartByLanguage
import app.ui.extensions.showProgressDialog
import app.ui.extensions.toOrderItems

class OrderEditActivity : BaseActivity(), ItemQuantityListener {

    /**
     * The last order returned by fetchOrder. It stays null until the first successful response
     * arrives.
     */
    private var order: OrderModel? = null
    private var orderId: String? = null
    /**
     * The rows shown in the list. setupAdapter rebuilds this from order, and onPositionSelected
     * reads it by adapter position.
     */
    private var items: ArrayList<OrderItemModel>? = arrayListOf()
    private var itemsAdapter: OrderItemEditAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_edit)

        setupToolbar(findViewById(R.id.uiToolbar), true)

        // Read here once, but every service call in this activity uses it.
        orderId = intent.getStringExtra("OrderId")

        setupRecyclerView()

    }

    override fun onResume() {
        super.onResume()
        // The fetch runs here rather than in onCreate, so each return from a screen started by
        // this one shows the server's current state.
        fetchOrder()
    }

    private fun fetchOrder() {
        showProgressDialog()
        // On success with a null body, nothing is updated. The views keep whatever they showed
        // before.
        getServiceClient().getOrderById(orderId).enqueue { response, errorResponse, result ->
            dismissProgress()
            when (result) {
                Outcome.Success -> {
                    response?.let {
                        order = response
                        updateViews()
                    }
                }
                Outcome.Failure -> handleErrorResponse(errorResponse, this)
            }
        }
    }

    private fun updateViews() {
        // Falls back to null text when there is no total cost. Otherwise it shows the total_cost
        // label, then the amount formatted by formatDecimal, then "SR".
        findViewById<AppCompatTextView>(R.id.uiTvTotalCost).text =
            order?.products?.totalCost?.let { "${getString(R.string.total_cost)} ${it.toDouble().formatDecimal()} SR" }
        findViewById<AppCompatTextView>(R.id.uiTvOrderId).text = order?._id
        findViewById<AppCompatTextView>(R.id.uiTvOrderId).middleEllipsis()


        // The branch label has three cases. If displayName is set, the English setting uses
        // displayName and any other language uses displayArName. If displayName is null, the store
        // _id is shown. If there is no store, the text is cleared to null.
        val store: StoreModel? = order?.products?.storeId
        if (store?.displayName != null) {
            if (getSavedLanguage() == Language.English) {

                findViewById<AppCompatTextView>(R.id.uiTvBranch).text =
                    "${getString(R.string.branch)} ${store.displayName}"

            } else {
                findViewById<AppCompatTextView>(R.id.uiTvBranch).text =
                    "${getString(R.string.branch)} ${store.displayArName}"
            }
        } else {
            findViewById<AppCompatTextView>(R.id.uiTvBranch).text =
                store?.let { "${getString(R.string.branch)} ${it._id}" }
        }
        findViewById<AppCompatTextView>(R.id.uiTvBranch).setGravityStartByLanguage()

        findViewById<TextView>(R.id.uiTvOrderDate).text = formatDateTimeWeekday(order?.createdAt)
        findViewById<AppCompatTextView>(R.id.uiTvOrderDate).setGravityStartByLanguage()

        // Runs on every refresh. Each call replaces the earlier click listeners instead of adding
        // to them.
        setupClickListeners()

        bindStatusBanner()

        // Called only after order has been set from a non-null response, which the cast in
        // setupAdapter depends on.
        setupAdapter()

    }

    private fun confirmDeleteItem(pos: Int) {
        // Returns silently when the order is missing, or when products or items is null.
        if (order == null) return
        order?.products?.let { products ->
            products.items?.let { items ->
                if (items.isNotEmpty() && items.size > 1) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.are_you_sure)
                    builder.setMessage(R.string.delete_warning)
                    // The journey event is sent before the delete request starts, so it fires even
                    // if the delete later fails.
                    builder.setPositiveButton(R.string.yes) { _, _ ->
                        sendEndJourneyEvent(this, orderId, OrderEvent.ORDER_PRODUCT_DELETE)
                        deleteProduct(pos)
                    }
                    builder.setNegativeButton(R.string.no) { _, _ -> }
                    builder.setCancelable(false)
                    builder.show()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.str_cart_should_have_minimum_qty),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun deleteProduct(itemPosition: Int) {

        showProgressDialog()
        // The server identifies the item by its list position, sent as a string. That position
        // must still match the server's ordering, which is why the list is rebuilt after each
        // fetch.
        getServiceClient().deleteProductOption(orderId, "products", "$itemPosition").enqueue { response, errorResponse, result ->
            dismissProgress()
            when (result) {
                Outcome.Success -> {
                    // The order is fetched again only when the response carries a status. The
                    // refetch redraws the list without the deleted item.
                    response?.status?.let {
                        fetchOrder()
                    }
                }
                Outcome.Failure -> handleErrorResponse(errorResponse, this)
            }
        }

    }

    private fun fetchProductForEdit(item: OrderItemModel, position: Int) {
        showProgressDialog()
        // Looks up the full product by the row's id before opening customization. A null body on
        // success opens nothing.
        getServiceClient().getProduct(item.id).enqueue { response, errorResponse, result ->
            dismissProgress()
            when (result) {
                Outcome.Success -> {
                    response?.let {
                        openCustomization(it, item, position)
                    }
                }
                Outcome.Failure -> handleErrorResponse(errorResponse, this)
            }
        }
    }

    override fun onPositionSelected(position: Int) {
        // No bounds check is made here, so position must come from the current adapter built on
        // this same list.
        items?.let {
            if (it.isNotEmpty()) {
                val item: OrderItemModel = it[position]
                fetchProductForEdit(item, position)
            }
        }
    }

    override fun onPositionRemoved(position: Int) {
        confirmDeleteItem(position)
    }


    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.uiRvOrderItems).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.uiRvOrderItems).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.uiRvOrderItems).itemAnimator = DefaultItemAnimator()
    }

    private fun setupAdapter() {
        // Replaces items with a fresh list, so positions reported later match the latest fetched
        // order.
        items = toOrderItems(order as OrderModel)
        // The activity is passed both as context and as the ItemQuantityListener that receives row
        // taps and removals.
        itemsAdapter = OrderItemEditAdapter(this, items!!, this)
        findViewById<RecyclerView>(R.id.uiRvOrderItems).adapter = itemsAdapter
        itemsAdapter?.notifyDataSetChanged()
    }

    /**
     * Opens [MenuListActivity] for this order.
     */
    private fun openMenuList() {
        val intent = Intent(this, MenuListActivity::class.java)
        intent.putExtra("key.order.id", order?._id)
        // This result code is only used to start the screen. The refetch in onResume is what picks
        // up new items.
        startActivityForResult(intent, 1010)
    }

    private fun openCustomization(model: ProductsModelForSep, itemModel: OrderItemModel, position: Int) {
        val intent = Intent(this, FoodCustomizationActivity::class.java)
        intent.putExtra("key.product.model", model)
        intent.putExtra("key.order.item.model", itemModel)
        intent.putExtra("key.order.id", order?._id)
        // The position is passed along with the order id, so the customization screen can point at
        // the same item slot the server uses.
        intent.putExtra("key.order.item.position", position)
        this.startActivity(intent)
    }

    private fun setupClickListeners() {

        findViewById<CardView>(R.id.uiCvAddItems).setOnClickListener {
            openMenuList()
        }
        findViewById<AppCompatTextView>(R.id.uiTvDone).setOnClickListener {
            finish()
        }
    }

    private fun bindStatusBanner() {
        // Sets the banner's text, text colour and background drawable from resource ids.
        fun show(messageRes: Int, textColorRes: Int, backgroundColorRes: Int, backgroundRes: Int) {
            findViewById<TextView>(R.id.uiTvOrderStatus).apply {
                text = getString(messageRes)
                setTextColor(ContextCompat.getColor(this@OrderEditActivity, textColorRes))
                background = ContextCompat.getDrawable(this@OrderEditActivity, backgroundRes)
            }
        }

        when {
            order?.orderStatus.equals("FIN", ignoreCase = true) -> show(
                R.string.info_delivered_order,
                R.color.colorGreen,
                R.color.app_color_green_very_light,
                R.drawable.bg_green_dash_border
            )
            order?.orderStatus.equals("EXP", ignoreCase = true) -> show(
                R.string.info_expired,
                R.color.colorGray,
                R.color.app_color_gray_very_light,
                R.drawable.bg_gray_dash_border
            )
            order?.orderStatus.equals("REJ", ignoreCase = true) -> show(
                R.string.info_reject_order,
                R.color.colorGray,
                R.color.app_color_gray_very_light,
                R.drawable.bg_gray_dash_border
            )
            order?.orderStatus.equals("CAN", ignoreCase = true) || order?.productStatus.equals("DEC", ignoreCase = true) -> show(
                R.string.info_cancelled_order,
                R.color.colorGray,
                R.color.app_color_gray_very_light,
                R.drawable.bg_gray_dash_border
            )
            order?.orderStatus.equals("DACC", ignoreCase = true) || order?.productStatus.equals("ACC", ignoreCase = true) -> show(
                R.string.info_new_order,
                R.color.colorRed,
                R.color.app_color_red_very_light,
                R.drawable.bg_red_dash_border
            )
            order?.productStatus.equals("RDY", ignoreCase = true) -> show(
                R.string.info_prepared,
                R.color.colorOrange,
                R.color.app_color_amber_very_light,
                R.drawable.bg_orange_dash_border
            )
            order?.productStatus.equals("PRE", ignoreCase = true) -> show(
                R.string.info_preparing,
                R.color.colorGreen,
                R.color.app_color_green_very_light,
                R.drawable.bg_green_dash_border
            )
            order?.productStatus.equals("OFD", ignoreCase = true) -> show(
                R.string.info_out_to_delivery,
                R.color.colorOrange,
                R.color.app_color_amber_very_light,
                R.drawable.bg_orange_dash_border
            )
        }
    }
}
