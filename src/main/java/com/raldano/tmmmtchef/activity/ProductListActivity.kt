/*
 * Shows the restaurant's products page by page, lets the chef search them and switch each
 * product's availability, and opens an options screen for products that have options. onCreate
 * connects the RecyclerView to the adapter and to ScrollLoader, sets up the search field, then
 * loads page 1. ScrollLoader loads later pages as the list reaches its end, and each search
 * reloads from page 1 after a debounce. Switching a row calls the service, writes a list-updated
 * flag to the DB once and redraws the row. Coming back from the options screen reloads page 1.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Outcome
import app.ui.adapter.ProductListAdapter
import app.ui.extensions.afterTextChangeListener
import app.ui.extensions.booleanOrDefault
import app.ui.extensions.clear
import app.ui.extensions.DelayedRunner
import app.ui.extensions.enqueue
import app.ui.extensions.getDefaultDelayedRunner
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.pickLocalizedText
import app.ui.extensions.runDelayed
import app.ui.extensions.setGone
import app.ui.extensions.setVisible
import app.ui.extensions.setupWithLinearLayoutManager
import app.ui.extensions.showSomethingWrongToast
import app.ui.extensions.stringOrDefault
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.setProductListUpdateToDB
import com.raldano.tmmmtchef.listeners.ProductSelectionListener
import com.raldano.tmmmtchef.model.ProductOptionModel
import com.raldano.tmmmtchef.model.ProductsModelForSep

class ProductListActivity : BaseActivity(), ProductSelectionListener {

    /**
     * The activity is passed twice; since it implements ProductSelectionListener, toggles and taps
     * on rows come back to onItemToggled and onProductSelected.
     */
    private val productAdapter = ProductListAdapter(this, this)
    /**
     * Read once when the activity object is built; every product fetch sends this profile's
     * restaurant id, or null if there is no profile.
     */
    private var userProfile = getUserProfileFromDB()
    /**
     * Sent as the search value with every page request, so later pages stay filtered by the
     * current query.
     */
    private var searchText: String = ""
    private val scrollLoader = ScrollLoader()
    /**
     * Guards setProductListUpdatedTag so the DB flag is written at most once per activity
     * instance.
     */
    private var productListUpdated = false

    private fun setupProductList() {
        findViewById<RecyclerView>(R.id.uiRvProductList).run {
            setupWithLinearLayoutManager(productAdapter)
            addOnScrollListener(scrollLoader)
        }
    }

    private fun setupSearchView() {
        findViewById<AppCompatEditText>(R.id.uiEtSearch).afterTextChangeListener { search(it) }
        findViewById<AppCompatEditText>(R.id.uiEtSearch).setOnClickListener {
            findViewById<EditText>(R.id.uiEtSearch).isCursorVisible = true
        }
        findViewById<AppCompatImageView>(R.id.uiIvClearField).setOnClickListener {
            findViewById<EditText>(R.id.uiEtSearch).clear()
        }
    }

    private fun search(query: String) {
        updateSearchFieldState(query.isNotEmpty())
        searchText = query
        // searchText is set before this line so the reload uses the newest query; the debounce
        // turns a burst of keystrokes into one page-1 reload.
        getDefaultDelayedRunner().debounce { scrollLoader.fetchProductPage() }
    }


    private fun updateSearchFieldState(textExist: Boolean) {
        if (textExist) {
            findViewById<AppCompatImageView>(R.id.uiIvClearField).setVisible()
            findViewById<EditText>(R.id.uiEtSearch).isCursorVisible = true
        } else {
            findViewById<AppCompatImageView>(R.id.uiIvClearField).setGone()
            // The cursor is hidden two seconds after the field is emptied; the safe call skips it
            // if the lookup returns null.
            runDelayed(delay = 2000L) {
                findViewById<EditText>(R.id.uiEtSearch)?.isCursorVisible = false
            }
        }
    }

    private fun setProductAvailable(position: Int, newState: Boolean) {
        // The position is captured when the request starts and reused in the callback, so the item
        // at that index is the one updated when the response arrives.
        getServiceClient().updateProductAvailability(id = productAdapter.items[position]._id, isAvailable = newState).enqueue(
            { success, error, outcome ->
                when (outcome) {
                    Outcome.Success -> {
                        // Only a non-null, non-empty response counts as applied; otherwise the row
                        // stays as it was.
                        if (success != null && success.isNotEmpty()) {
                            productAdapter.items[position].isAvailable = newState
                            productAdapter.notifyItemChanged(position)
                        }
                    }
                    Outcome.Failure -> {
                        handleErrorResponse(error, this)
                        // The model was not changed, so rebinding the row shows the previous
                        // availability again.
                        productAdapter.notifyItemChanged(position)
                    }
                    else -> {
                    }
                }
            }
        )
    }

    // Other Functions----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun buildOptions(selectedProduct: ProductsModelForSep): ArrayList<ProductOptionModel> {
        val language = getSavedLanguage()
        val optionsOnly = ArrayList<ProductOptionModel>()
        val productId = selectedProduct._id
        // Flattens options into one list: each option adds a row with a null value id and true in
        // the fifth argument, followed by its values with false there and the option id as parent.
        // One option with two values gives three rows; a product with no options gives an empty
        // list.
        selectedProduct.options.orEmpty().forEach { parent ->
            optionsOnly.add(ProductOptionModel(null, productId, pickLocalizedText(language, parent.option, parent.arOption), false, true, optionId = parent._id))
            parent.values?.forEach { child ->
                optionsOnly.add(
                    ProductOptionModel(child._id, productId, pickLocalizedText(language, child.value.stringOrDefault(), child.arValue), child.isDisabled.booleanOrDefault(), false, parent._id)
                )
            }
        }

        return optionsOnly
    }

    private fun setProductListUpdatedTag() {
        if (!productListUpdated) {
            productListUpdated = true
            setProductListUpdateToDB(true)
        }
    }

    // Loads the following page when the list is scrolled to its end; page 1 is loaded on start
    inner class ScrollLoader : RecyclerView.OnScrollListener() {
        /**
         * Holds the next page to ask for; it starts at 2 because onCreate loads page 1 itself.
         */
        private var page = 2
        private var loading = false
        private var endReached = false
        /**
         * Page size, and also the least number of listed items before scrolling loads more.
         */
        private val threshold = 100

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount: Int = recyclerView.layoutManager?.childCount ?: 0
            val totalItemCount: Int = recyclerView.layoutManager?.itemCount ?: 0
            val firstVisibleItem: Int = (recyclerView.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition() ?: 0
            // Fires when the last visible row reaches the end. Example: 100 items, first visible
            // 92, 8 visible gives 100 >= 100, so page 2 is fetched. With fewer than 100 items
            // nothing more is fetched.
            if (!loading && !endReached && visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= threshold) {
                // page++ passes the current page and advances it, so the next trigger asks for the
                // page after this one.
                fetchProductPage(page++)
                loading = true
            }
        }

        fun fetchProductPage(page: Int = 1, size: Int = threshold) {
            getServiceClient().getProductList(userProfile?.restaurantCode?._id, userType = "RES-CHEF", page, size, searchValue = searchText).enqueue(
                { success, error, outcome ->
                    when (outcome) {
                        Outcome.Success -> {
                            success?.data?.let { data ->
                                productAdapter.hideFooter()
                                // A page-1 load (start, search or return from options) replaces
                                // the list and resets paging.
                                if (page == 1) {
                                    productAdapter.clearItems()
                                    this@ScrollLoader.page = 2
                                    endReached = false
                                }
                                // A full page of 100 means more may follow, so the footer is
                                // shown; a shorter page sets endReached and stops further scroll
                                // loads.
                                if (data.size >= threshold) {
                                    productAdapter.addItems(data)
                                    productAdapter.showFooter()
                                } else {
                                    productAdapter.addItems(data)
                                    endReached = true
                                }
                                loading = false
                            } ?: this@ProductListActivity.showSomethingWrongToast()
                        }
                        Outcome.Failure -> {
                            productAdapter.hideFooter()
                            error?.let { handleErrorResponse(it, this@ProductListActivity) }
                            // The failed page is asked for again on the next scroll.
                            if (page > 1) this@ScrollLoader.page = page
                            loading = false
                        }
                        else -> {
                        }
                    }
                }
            )
        }
    }

    override fun onItemToggled(position: Int, isInStock: Boolean) {
        // The flag is written before the request, whatever its outcome.
        setProductListUpdatedTag()
        setProductAvailable(position = position, newState = isInStock)
    }

    override fun onProductSelected(productModel: ProductsModelForSep) {
        val optionsList = buildOptions(productModel)
        // Products without options open nothing.
        if (optionsList.isNotEmpty()) {
            startActivityForResult(Intent(this, OptionsListActivity::class.java).putParcelableArrayListExtra("key_options_list", optionsList), 1007)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Matches the request code used in onProductSelected; page 1 is reloaded whatever the
            // result code.
            1007 -> scrollLoader.fetchProductPage()
        }
    }

    // Default Functions---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        setupToolbar(findViewById(R.id.uiToolbar), true)
        setupProductList()
        setupSearchView()
        scrollLoader.fetchProductPage()
    }

}
