/*
 * Lets the user configure one product (type, package, single- and multi-choice option values,
 * quantity and a note) and sends it to an order through the service client. It adds a new line, or
 * updates an existing one when an order item arrives in the intent. onCreate renders the product
 * and preselects rows from that order item, then fills the adapters. Selection callbacks write
 * into selectedType, selectedPackage, selectedValues and selectedMultiValues, and refreshTotal
 * turns those fields and the displayed quantity into total. total drives the animated label and is
 * the productCost sent by addToCart and updateCart.
 */
package com.raldano.tmmmtchef.activity

import android.animation.LayoutTransition
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.raldano.tmmmtchef.R
import app.ui.adapter.OptionCheckboxAdapter
import app.ui.adapter.PackageOptionAdapter
import app.ui.adapter.TypeOptionAdapter
import app.ui.adapter.ValueOptionAdapter
import app.common.enums.Language
import app.common.enums.OrderEvent
import app.common.enums.Outcome
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.MealModel
import com.raldano.tmmmtchef.model.OptionModel
import com.raldano.tmmmtchef.model.OrderItemModel
import com.raldano.tmmmtchef.model.PackageModel
import com.raldano.tmmmtchef.model.ProductsModelForSep
import com.raldano.tmmmtchef.model.TypeModel
import com.raldano.tmmmtchef.model.ValueModel
import app.ui.extensions.counterAnimation
import app.ui.extensions.dismissProgress
import app.ui.extensions.enqueue
import app.ui.extensions.getColorById
import app.ui.extensions.getPreferenceManager
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.logDebug
import app.ui.extensions.sendEndJourneyEvent
import app.ui.extensions.setGone
import app.ui.extensions.setVisible
import app.ui.extensions.showProgressDialog
import app.ui.extensions.toJson
import kotlinx.android.synthetic.main.activity_food_customization.*
import kotlinx.android.synthetic.main.merge_model_food_option.view.*

class FoodCustomizationActivity : BaseActivity() {

    // Data from Intent
    private val productModel: ProductsModelForSep by lazy {
        // Every price, option and meal lookup below reads this product, so the screen depends on
        // this extra.
        intent.getParcelableExtra("key.product.model")
    }

    // When this item is present the screen edits an existing cart line: the initial price,
    // quantity, note, preselected rows and button text come from it, and the cart button calls
    // updateCart instead of addToCart.
    private val orderItemModel: OrderItemModel? by lazy {
        intent.getParcelableExtra("key.order.item.model")
    }

    // Passed unchanged to both service calls and to the journey events; it may be null.
    private val orderId: String? by lazy {
        intent.getStringExtra("key.order.id")
    }

    // Sent as product_id_or_index by updateCart only; it is -1 when the extra is absent.
    private val itemPosition: Int by lazy {
        intent.getIntExtra("key.order.item.position", -1)
    }

    // Adapters
    private val typesAdapter: TypeOptionAdapter by lazy {
        // The listener is attached at construction, so any type click updates selectedType and the
        // package filter.
        TypeOptionAdapter(this, productModel.isCostOffer).apply {
            listener = createTypeSelectListener()
        }
    }

    // The listener is attached at construction, so any package click updates selectedPackage and
    // the total.
    private val packagesAdapter: PackageOptionAdapter by lazy {
        PackageOptionAdapter(this).apply {
            onSelected = createPackageSelectListener()
        }
    }

    // Color constant
    private val greyColor: Int by lazy {
        getColorById(R.color.grey_600)
    }

    // State
    private var total: Double = 0.0
    // Stays null until a type row is clicked; computePrice then starts from the base cost alone,
    // and buildMealModel returns null.
    private var selectedType: TypeModel? = null
    // Read only by buildMealModel; null until a package row is clicked.
    private var selectedPackage: PackageModel? = null

    // Option views cache
    private val optionViews = hashMapOf<String?, View>()
    // Single-choice selections keyed by option id, at most one value per option; deselecting
    // removes the key.
    private val selectedValues = hashMapOf<String, ValueModel>()
    // Multi-choice selections keyed by option id; each callback replaces the option's whole list,
    // so an emptied list stays as a key.
    private val selectedMultiValues = hashMapOf<String, MutableList<ValueModel>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_customization)

        setupToolbar(uiToolbar, true)
        bindClickListeners()
        renderProduct()
        // Adapters get their items only after renderProduct has set each selectedIndex, so the
        // preselection is already in place when rows bind.
        populateAdapters()
    }

    private fun bindClickListeners() {
        uiIvPlus.setOnClickListener { incrementQuantity() }
        uiIvMinus.apply {
            setOnClickListener { decrementQuantity() }
            // Returning true from resetQuantity consumes the long press, so the ordinary click
            // handler does not also decrement.
            setOnLongClickListener { resetQuantity() }
        }
        uiCvAddToCart.setOnClickListener {
            // The presence of an order item, not the button text, decides whether the request adds
            // or updates.
            if (orderItemModel == null) addToCart() else updateCart()
        }
    }

    private fun renderProduct() {
        // Calculate initial price
        total = when {
            // Initial total for an existing line is its stored offerCost when it is an offer, else
            // its stored cost; for a new item it is the product's offerCost when the product is an
            // offer, else its cost. Example: new product, isCostOffer true, offerCost 12.0, so the
            // label animates from 0 to 12. The first refreshTotal replaces this with a computed
            // value.
            orderItemModel != null && orderItemModel?.isCostOffer == true ->
                if (orderItemModel != null) orderItemModel?.offerCost ?: 0.0 else productModel.offerCost ?: 0.0
            orderItemModel != null -> orderItemModel?.cost ?: 0.0
            productModel.isCostOffer == true -> productModel.offerCost ?: 0.0
            else -> productModel.cost ?: 0.0
        }

        // Animates from 0 because nothing has been shown yet; later animations start from the
        // stored total.
        uiTvTotalAmount.counterAnimation(0f, total.toFloat(), "SR")

        // Setup layout transitions
        arrayOf(uiLlMealsContainer, uiLlMealsTopContainer).forEach {
            // Enables CHANGING animations so both containers animate as option rows are added and
            // resized.
            it.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        }

        // Set initial quantity
        uiTvItemCount.text = when {
            // An existing quantity of 0 falls back to "1". The quantity lives only in this
            // TextView's text and is parsed back by every reader.
            orderItemModel != null && orderItemModel?.quantity != 0 ->
                orderItemModel?.quantity.toString()
            else -> "1"
        }

        // Restores the saved note only when one exists, leaving the field as laid out otherwise.
        if (orderItemModel?.productNotes != null) {
            uiEtExtraDetails.setText(orderItemModel?.productNotes)
        }

        // Bind product data
        bindProductText()
        bindButtonText()
        // Both setups run before populateAdapters so their selectedIndex values are set while the
        // adapters are still empty.
        setupTypeRecyclerView()
        setupPackageRecyclerView()

        // Hide packages/types if not available
        if (productModel.meals?.packages.isNullOrEmpty()) {
            // Caption and list are hidden together so no empty section is left on screen.
            uiTvPackageCaption.setGone()
            uiRvPackageList.setGone()
        }
        if (productModel.meals?.types.isNullOrEmpty()) {
            uiTvTypeCaption.setGone()
            uiRvTypeList.setGone()
        }

        // Dynamically add product options
        productModel.options?.forEach { option ->
            val optionView = layoutInflater.inflate(
                R.layout.merge_model_food_option,
                uiLlMealsContainer,
                false
            ).apply {
                // Cached by option id so the single-choice callback can find this option's
                // RecyclerView and adapter from the optionId it receives.
                optionViews[option._id] = this
                if (option.isMandatory == true) {
                    // The required badge shows only when isMandatory is exactly true; false or
                    // null leaves it as inflated.
                    uiTvRequired.setVisible()
                }
            }

            // English prefers the English name and falls back to the Arabic one; any other
            // language does the reverse; "undefined" appears only when both are null.
            optionView.uiTvOptionTitle.text = when {
                getPreferenceManager().getLanguage() == Language.English ->
                    option.option ?: option.arOption ?: "undefined"
                else ->
                    option.arOption ?: option.option ?: "undefined"
            }

            // isMulti true gets checkboxes; false or null gets single-choice rows.
            if (option.isMulti == true) {
                setupMultiOption(optionView, option)
            } else {
                setupSingleOption(optionView, option)
            }

            // Rows are appended in the order of productModel.options.
            uiLlMealsContainer.addView(optionView)
        }
    }

    private fun bindProductText() {
        when (getSavedLanguage()) {
            Language.English -> {
                uiTvFoodTitle.text = productModel.name ?: ""
                uiTvFoodDescription.text = productModel.prodDescription ?: ""
            }
            else -> {
                // The Arabic title falls back to the English name, but the Arabic description
                // falls back to an empty string.
                uiTvFoodTitle.text = productModel.arName ?: productModel.name ?: ""
                uiTvFoodDescription.text = productModel.arProdDescription ?: ""
            }
        }
    }

    private fun bindButtonText() {
        uiTVAddToCartBtn.text = when {
            orderItemModel == null -> getString(R.string.str_add_to_cart)
            else -> getString(R.string.str_update_to_cart)
        }
    }

    private fun setupPackageRecyclerView() {
        uiRvPackageList.apply {
            layoutManager = LinearLayoutManager(this@FoodCustomizationActivity)
            itemAnimator = DefaultItemAnimator()
            isNestedScrollingEnabled = false
            // The preselected package index is set before the adapter is attached.
            packagesAdapter.selectedIndex = getSelectedPackageIndex()
            adapter = packagesAdapter
        }
    }

    private fun setupTypeRecyclerView() {
        uiRvTypeList.apply {
            layoutManager = LinearLayoutManager(this@FoodCustomizationActivity)
            itemAnimator = DefaultItemAnimator()
            isNestedScrollingEnabled = false
            typesAdapter.selectedIndex = getSelectedTypeIndex()
            adapter = typesAdapter
        }
    }

    private fun populateAdapters() {
        // A missing meals block or list becomes an empty list, matching the hidden sections.
        packagesAdapter.addItems(productModel.meals?.packages ?: arrayListOf())
        typesAdapter.addItems(productModel.meals?.types ?: arrayListOf())
    }

    private fun findOptionById(id: String): OptionModel? {
        // Returns null when options is null or no id matches; buildOptionModels then drops that
        // selection.
        return productModel.options?.find { it._id == id }
    }

    // Quantity management
    private fun incrementQuantity() {
        // A maxQuantity of 0 or null means no limit. Example: max 3 with count 2 goes to 3; with
        // count 3 the toast shows and the count stays.
        if ((productModel.maxQuantity ?: 0) != 0 && uiTvItemCount.text.toString().toInt() < productModel.maxQuantity!!) {
            uiTvItemCount.text = (parseQuantity(uiTvItemCount) + 1).toString()
            refreshTotal()
        } else if ((productModel.maxQuantity ?: 0) != 0) {
            Toast.makeText(this, getString(R.string.max_alert), Toast.LENGTH_SHORT).show()
        } else {
            uiTvItemCount.text = (parseQuantity(uiTvItemCount) + 1).toString()
            refreshTotal()
        }
    }

    private fun decrementQuantity() {
        val qty = parseQuantity(uiTvItemCount)
        // The count never goes below 1; decrementing at 1 still recomputes the total.
        uiTvItemCount.text = if (qty > 1) (qty - 1).toString() else "1"
        refreshTotal()
    }

    private fun resetQuantity(): Boolean {
        uiTvItemCount.text = "1"
        refreshTotal()
        return true
    }

    private fun parseQuantity(textView: TextView): Int {
        // Callers rely on the count text being digits only, as every setter in this class writes.
        return Integer.parseInt(textView.text.toString())
    }

    // The label animates from the previous total to the new one, and the stored total becomes the
    // next start value and the cost sent to the server. Example: unit price 15.5 at quantity 2
    // gives 31.0.
    private fun refreshTotal() {
        val basePrice = computePrice()
        val quantity = parseQuantity(uiTvItemCount)
        val newTotal = basePrice * quantity
        uiTvTotalAmount.counterAnimation(total.toFloat(), newTotal.toFloat(), "SR")
        total = newTotal
    }

    // The product's isCostOffer, not the order item's, picks offer or regular prices. The start is
    // the type price plus the base cost, or the base cost alone when there is no type or type
    // price; every selected value is then added. Example: offerCost 10, type offerPrice 2, one
    // single value at 1.5 and two multi values at 0.5 give 14.5.
    private fun computePrice(): Double {
        return if (productModel.isCostOffer == true) {
            var price = selectedType?.offerPrice?.toDouble()?.plus(
                productModel.offerCost ?: 0.0
            ) ?: productModel.offerCost ?: 0.0

            selectedValues.forEach { (_, model) ->
                price += model.offerPrice ?: 0.0
            }

            selectedMultiValues.forEach { (_, models) ->
                models.forEach { model -> price += model.offerPrice ?: 0.0 }
            }

            price
        } else {
            var price = selectedType?.price?.toDouble()?.plus(
                productModel.cost ?: 0.0
            ) ?: productModel.cost ?: 0.0

            selectedValues.forEach { (_, model) ->
                price += model.price ?: 0.0
            }

            selectedMultiValues.forEach { (_, models) ->
                models.forEach { model -> price += model.price ?: 0.0 }
            }

            price
        }
    }

    // Callbacks
    private fun createPackageSelectListener(): (pos: Int, model: PackageModel?) -> Unit {
        // When a different row is chosen, the previous row's radio button is cleared through its
        // view holder before the new index is stored and the total recomputed.
        return { pos, model ->
            selectedPackage = model
            if (packagesAdapter.selectedIndex != pos) {
                (uiRvPackageList.findViewHolderForAdapterPosition(
                    packagesAdapter.selectedIndex
                ) as PackageOptionAdapter.OptionViewHolder).radioButton.isChecked = false
            }
            packagesAdapter.selectedIndex = pos
            refreshTotal()
        }
    }

    private fun createTypeSelectListener(): (pos: Int, model: TypeModel) -> Unit {
        return { pos, model ->
            selectedType = model
            // The chosen type is passed to filterByType on the package adapter before the previous
            // type row is unchecked.
            packagesAdapter.filterByType(model)
            if (typesAdapter.selectedIndex != pos) {
                (uiRvTypeList.findViewHolderForAdapterPosition(
                    typesAdapter.selectedIndex
                ) as TypeOptionAdapter.TypeViewHolder).radioButton.isChecked = false
            }
            typesAdapter.selectedIndex = pos
        }
    }

    private fun setupSingleOption(view: View, optionModel: OptionModel) {
        view.uiRvValueList.apply {
            layoutManager = LinearLayoutManager(this@FoodCustomizationActivity)
            itemAnimator = DefaultItemAnimator()
            isNestedScrollingEnabled = false

            // Requires a non-null option id; the adapter reports it back as optionId.
            val adapter = ValueOptionAdapter(
                this@FoodCustomizationActivity,
                optionModel._id!!,
                optionModel.isMandatory ?: false,
                productModel.isCostOffer
            )
            // Preselects the value stored in the order item, or index 0.
            adapter.selectedIndex = getSelectedValueIndex(optionModel)

            // The adapter is looked up through optionViews by optionId; prevIndex falls back to 0
            // when it is not found. Enabling records the value, clears the previous row's radio
            // and stores pos. Disabling removes the option's entry and sets selectedIndex to -1,
            // so no row counts as selected.
            adapter.onSelectedListener = { enabled, optionId, pos, model ->
                val optionRecyclerView = optionViews[optionId]?.uiRvValueList
                val targetAdapter = optionRecyclerView?.adapter as ValueOptionAdapter?
                val prevIndex = targetAdapter?.selectedIndex ?: 0

                if (enabled) {
                    selectedValues[optionId] = model

                    if (prevIndex != pos) {
                        (optionRecyclerView?.findViewHolderForAdapterPosition(prevIndex)
                                as ValueOptionAdapter.ValueViewHolder?)
                            ?.radioButton?.isChecked = false
                    }

                    targetAdapter?.selectedIndex = pos
                } else {
                    selectedValues.remove(optionId)
                    targetAdapter?.selectedIndex = -1
                }

                refreshTotal()
            }

            // Items are added after selectedIndex and the listener are set.
            adapter.addItems(optionModel.values ?: arrayListOf())
            this.adapter = adapter
        }
    }

    private fun getSelectedValueIndex(optionModel: OptionModel): Int {
        val orderOption = orderItemModel?.options?.find {
            // Order options are matched to product options by the option field, not by id, and
            // only the first stored value is used.
            it.option == optionModel.option
        }

        val values = optionModel.values ?: arrayListOf()
        val orderValue = orderOption?.values?.get(0)

        // Example: values S, M, L with stored value M give 1; no order item or no match gives 0.
        return values.indexOfFirst { it.value == orderValue?.value }.takeIf { it != -1 } ?: 0
    }

    private fun setupMultiOption(view: View, optionModel: OptionModel) {
        view.uiRvValueList.apply {
            layoutManager = LinearLayoutManager(this@FoodCustomizationActivity)
            itemAnimator = DefaultItemAnimator()
            isNestedScrollingEnabled = false

            val adapter = OptionCheckboxAdapter(
                this@FoodCustomizationActivity,
                optionModel._id!!,
                optionModel.isMandatory ?: false,
                productModel.isCostOffer
            )

            // Marks already ordered values in the checked-states array before any items are added.
            restoreOptionSelections(adapter.getCheckedStates(), optionModel)

            adapter.setSelectionListener { optionId, selectedValues ->
                this@FoodCustomizationActivity.selectedMultiValues[optionId] = selectedValues.toMutableList()
                refreshTotal()
            }

            adapter.addItems(optionModel.values ?: arrayListOf())
            this.adapter = adapter
        }
    }

    // Only sets entries to true, never clears them. Example: values A, B, C with stored values C
    // and A mark indices 2 and 0.
    private fun restoreOptionSelections(checkedStates: SparseBooleanArray, optionModel: OptionModel) {
        val orderOption = orderItemModel?.options?.find {
            it.option == optionModel.option
        }

        val values = optionModel.values ?: arrayListOf()
        val orderValues = orderOption?.values ?: arrayListOf()

        values.forEachIndexed { index, value ->
            val orderValue = orderValues.find { it.value == value.value }
            if (orderValue != null) {
                checkedStates.put(index, true)
            }
        }
    }

    // Matches the first stored type by name; no stored type or no match gives 0.
    // getSelectedPackageIndex follows the same rule for packages.
    private fun getSelectedTypeIndex(): Int {
        val types = productModel.meals?.types ?: arrayListOf()
        val orderTypes = orderItemModel?.meal?.types
        if (!orderTypes.isNullOrEmpty()) {
            val orderType = orderTypes[0].name ?: ""
            return types.indexOfFirst { it.name == orderType }.takeIf { it != -1 } ?: 0
        }
        return 0
    }

    private fun getSelectedPackageIndex(): Int {
        val packages = productModel.meals?.packages ?: arrayListOf()
        val orderPackages = orderItemModel?.meal?.packages
        if (!orderPackages.isNullOrEmpty()) {
            val orderPackage = orderPackages[0].name ?: ""
            return packages.indexOfFirst { it.name == orderPackage }.takeIf { it != -1 } ?: 0
        }
        return 0
    }

    // The ORDER_PRODUCT_ADD journey event is sent before the request, whatever its outcome.
    // Quantity and total go as strings and the options and meal as JSON. The progress dialog
    // closes before the outcome is handled.
    private fun addToCart() {
        sendEndJourneyEvent(this, orderId, OrderEvent.ORDER_PRODUCT_ADD)
        showProgressDialog()

        getServiceClient().updateOrderProduct(
            orderId = orderId,
            products = "products",
            item = productModel._id,
            productNote = uiEtExtraDetails.text.toString(),
            quantity = uiTvItemCount.text.toString(),
            productCost = total.toString(),
            option = buildOptionModels().toJson(),
            meal = buildMealModel().toJson()
        ).enqueue { response: Any?, errorResponse: ErrorResponse?, outcome: Outcome ->
            dismissProgress()
            // Outcomes other than Success and Failure are ignored, leaving the screen open.
            when (outcome) {
                Outcome.Success -> {
                    if (response != null) {
                        logDebug("Product Added")
                        // Only adding sets the 1010 result code; updating finishes without one. A
                        // Success outcome with a null response leaves the screen open.
                        setResult(1010)
                        finish()
                    }
                }
                Outcome.Failure -> {
                    handleErrorResponse(errorResponse, this)
                }
                else -> {}
            }
        }
    }

    // Differs from addToCart in sending the ORDER_PRODUCT_EDIT event, calling
    // updateOrderProductOption with itemPosition as product_id_or_index, and finishing without a
    // result code.
    private fun updateCart() {
        sendEndJourneyEvent(this, orderId, OrderEvent.ORDER_PRODUCT_EDIT)
        showProgressDialog()

        getServiceClient().updateOrderProductOption(
            orderId = orderId,
            products = "products",
            product_id_or_index = itemPosition.toString(),
            item = productModel._id,
            productNote = uiEtExtraDetails.text.toString(),
            quantity = uiTvItemCount.text.toString(),
            productCost = total.toString(),
            option = buildOptionModels().toJson(),
            meal = buildMealModel().toJson()
        ).enqueue { response: Any?, errorResponse: ErrorResponse?, outcome: Outcome ->
            dismissProgress()
            when (outcome) {
                Outcome.Success -> {
                    if (response != null) {
                        logDebug("Product Updated")
                        finish()
                    }
                }
                Outcome.Failure -> {
                    handleErrorResponse(errorResponse, this)
                }
                else -> {}
            }
        }
    }

    // Single-choice entries come first, then multi-choice ones. Each is a copy of the product
    // option whose values are only the selected ones. Example: a size option with M chosen becomes
    // a copy with values [M]. A multi-choice option whose boxes were all unchecked is still sent,
    // with an empty list.
    private fun buildOptionModels(): MutableList<OptionModel> {
        val optionList = mutableListOf<OptionModel>()

        if (selectedValues.isNotEmpty()) {
            selectedValues.forEach { (id, value) ->
                val optionModel = findOptionById(id)
                if (optionModel != null) {
                    optionList.add(
                        optionModel.copy(values = mutableListOf(value))
                    )
                }
            }
        }

        if (selectedMultiValues.isNotEmpty()) {
            selectedMultiValues.forEach { (id, values) ->
                val optionModel = findOptionById(id)
                if (optionModel != null) {
                    optionList.add(optionModel.copy(values = values))
                }
            }
        }

        return optionList
    }

    // A meal is built only when both a package and a type have been chosen; otherwise null is
    // serialized.
    private fun buildMealModel(): MealModel? {
        val mealPackage = selectedPackage ?: return null
        val mealType = selectedType ?: return null
        return MealModel(listOf(mealPackage), null, listOf(mealType), null)
    }
}
