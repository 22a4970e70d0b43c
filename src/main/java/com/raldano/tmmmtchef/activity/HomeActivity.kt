/*
 * Drives the chef's home screen: an online/offline switch, three tabs of orders with live
 * counters, a pager of incoming order cards, a search box, a side drawer and an order summary
 * bottom sheet. Data arrives two ways: REST calls through getServiceClient(), whose enqueue
 * callbacks redraw views, and database observers that react to pushed orders, profile changes and
 * job state by calling the same fetch methods again. The orders list is shared with the new-orders
 * pager adapter and is changed in place, with the adapter notified after each change. onCreate
 * wires views and observers once, and onResume refreshes every counter, the profile and the orders
 * each time the screen comes back.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.onesignal.OneSignal
import com.raldano.tmmmtchef.R
import app.ui.adapter.OrderPagerAdapter
import app.ui.adapter.OrderSummaryAdapter
import app.ui.adapter.TabPagerAdapter
import com.raldano.tmmmtchef.db.*
import com.raldano.tmmmtchef.dialog.OrderDetailsDialog
import app.common.enums.Language
import app.common.enums.Outcome
import app.common.enums.Permission
import app.ui.extensions.*
import app.neworder.OrdersFragment
import app.neworder.OrderListFragment
import app.neworder.OutForDeliveryFragment
import app.neworder.SearchResultsFragment
import app.intent.PermissionHelper
import app.intent.ServiceManager
import app.player.PageChangeListener
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.LiteOrderModel
import com.raldano.tmmmtchef.model.OrderModel
import com.raldano.tmmmtchef.model.Service
import com.raldano.tmmmtchef.model.UserModel
import app.push.RingtoneController
import com.raldano.tmmmtchef.service.ApiModule
import com.raldano.tmmmtchef.service.LastSeenUpdateJob
import com.raldano.tmmmtchef.service.PingUpdateService
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.nav_header_home.view.*
import org.jetbrains.anko.alert

/**
 * Also serves as the drawer's item listener, so onNavigationItemSelected handles every menu tap.
 */
class HomeActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Stays null until the background profile read in observeDatabase finishes; the
     * closed-products observer does nothing until then.
     */
    private var userProfile: UserDbModel? = null
    private val permissionHelper by lazy { PermissionHelper(this@HomeActivity) }
    /**
     * Time in milliseconds of the last back press that reached the exit check; 0 until the first
     * press.
     */
    private var lastBackPressTime: Long = 0
    private val orderSummaryAdapter by lazy { OrderSummaryAdapter(this@HomeActivity) }
    /**
     * Lazy because ll_bsdOrderSummary can only be found after setContentView has run in onCreate.
     */
    private val orderSummarySheetBehavior by lazy { BottomSheetBehavior.from(ll_bsdOrderSummary) }
    /**
     * Placed into uiFlSearchFragment by setupOrderSummary and filled by showSearchFragment.
     */
    private val searchResultsFragment = SearchResultsFragment()

    /**
     * Backing list of the new-order cards; removeOrder, removeOrderAt and fetchOrders change it in
     * place and then notify newOrdersAdapter.
     */
    private var orders = ArrayList<OrderModel>()
    private var newOrdersAdapter =
        OrderPagerAdapter(this@HomeActivity, orders, supportFragmentManager)

    /**
     * The order of these three matters: searchOrders casts by index 0, 1 and 2, and the header
     * taps and onOrderTabChanged use the same positions.
     */
    private val tabFragments = arrayListOf<Fragment>(
        OrdersFragment.newInstance("CHEF_ACC"),
        OutForDeliveryFragment.newInstance("CHEF_OFD"),
        OrderListFragment.newInstance("CHEF_DELIVERED")
    )

    private var ordersPagerAdapter = TabPagerAdapter(this, supportFragmentManager, tabFragments)

    /**
     * Holds the latest search hits, whether from the local tab filters or from the server, and is
     * emptied when the search box is cleared.
     */
    private val searchResults = ArrayList<LiteOrderModel>()

    /**
     * Order matters: views must exist before any synthetic view access, the drawer and bottom
     * sheet must exist before the header and switch are drawn, and onOrderTabChanged(0) styles the
     * first tab because selecting a page in code is not reported for the initial page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Keeps the display on for as long as this activity's window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setSupportActionBar(tb)
        requestPermissions()
        setupDrawer()
        setupOrderSummary()
        updateHeader(getUserProfileFromDB())
        // Runs before setupListeners, so no checked-change listener is on the switch yet when its
        // first state is set.
        applySwitchStatus(getUserProfileFromDB()?.status)
        setupViewPagers()
        onOrderTabChanged(0)
        // The status panel starts expanded and folds itself up after three seconds.
        runDelayed(3000L) { uiExpandableLayout.collapse() }
        setupListeners()
        observeDbUpdates()
        // Reads the badge and profile once in the background; observeDbUpdates above keeps them
        // current after that.
        observeDatabase()
        ServiceManager.fetchCancelReasons()
        ServiceManager.updateAppVersion()
        LastSeenUpdateJob.schedule()
        clearOldReceiptPrintingQueue()
    }

    /**
     * The toggle links the toolbar's drawer icon to the drawer's open and close state; syncState
     * draws the icon in its current state.
     */
    private fun setupDrawer() {
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            tb,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
    }

    /**
     * Fills the restaurant and chef names in the main layout and the drawer header, and wires the
     * header's logout action to showLogoutDialog.
     */
    private fun updateHeader(profile: UserDbModel?) {
        val header = nav_view.getHeaderView(0)
        val lang = getSavedLanguage()
        // English uses the plain name, or an empty string if there is none; any other language
        // prefers arName and falls back to name, then to an empty string.
        val name = if (lang == Language.English) {
            profile?.restaurantCode?.name.orEmpty()
        } else {
            profile?.restaurantCode?.arName ?: profile?.restaurantCode?.name ?: ""
        }
        uiTvRestaurantName.text = name
        uiTvChefName.text = profile?.name.orEmpty()
        header.uiTvUserName.text = name
        uiTvVersionInfo.text = getString(R.string.version) + " 6.9.93 (93)"
        header.uiTvLogoutDrawer.setOnClickListener { showLogoutDialog() }
    }

    /**
     * The tab strip takes its titles from ordersPagerAdapter; the page indicator follows the
     * new-order cards pager.
     */
    private fun setupViewPagers() {
        uiVp_orders.adapter = ordersPagerAdapter
        // With only three tabs, a limit of 6 keeps every tab fragment alive, so searchOrders can
        // call filterOrders on all of them.
        uiVp_orders.offscreenPageLimit = 6
        uiTlOrders.setupWithViewPager(uiVp_orders)
        uiVpNewOrders.adapter = newOrdersAdapter
        uiPagerIndicator.setViewPager(uiVpNewOrders)
    }

    /**
     * Shows the search results over the tabs; the afterTextChangeListener undoes this when the box
     * becomes empty.
     */
    private fun showSearchFragment() {
        searchResultsFragment.showResults(searchResults)
        uiFlSearchFragment.setVisible()
        uiVp_orders.setInvisible()
    }

    /**
     * Searches the three tabs locally first and asks the server only when none of them matches;
     * for "1234", if all three filters return nothing, searchServerOrders("1234") runs, otherwise
     * the local hits are shown at once.
     */
    private fun searchOrders(text: String) {
        val fragment1 = tabFragments[0] as OrdersFragment
        val fragment2 = tabFragments[1] as OutForDeliveryFragment
        val fragment3 = tabFragments[2] as OrderListFragment
        searchResults.clear()
        searchResults.addAll(fragment1.filterOrders(text))
        searchResults.addAll(fragment2.filterOrders(text))
        searchResults.addAll(fragment3.filterOrders(text))
        if (searchResults.size == 0) searchServerOrders(text) else showSearchFragment()
    }

    /**
     * Refills the summary sheet from the profile; a null orderSummary leaves the sheet as it was.
     */
    private fun updateOrderSummary(profile: UserModel) {
        if (profile.orderSummary != null) {
            orderSummaryAdapter.clear()
            orderSummaryAdapter.addItems(profile.orderSummary)
            orderSummaryAdapter.notifyDataSetChanged()
            // Sets a 48dp peek only when the sheet is not fully open, so an open sheet is not
            // pulled down.
            if (!orderSummarySheetBehavior.isExpanded()) {
                orderSummarySheetBehavior.peekHeight = dpToPx(48)
            }
        }
    }

    /**
     * Places the search fragment into its container and starts the summary sheet collapsed.
     */
    private fun setupOrderSummary() {
        replaceFragment(R.id.uiFlSearchFragment, fragment = searchResultsFragment)
        uiRvOrderSummary.setupWithLinearLayoutManager(orderSummaryAdapter)
        orderSummarySheetBehavior.collapse()
    }

    /**
     * Sends the switch's new value to the server; on success the stored profile is updated first
     * and then the status views are redrawn.
     */
    private fun updateOnlineStatus(status: String) {
        showProgressDialog(isCancelable = true, dismissAfterDelayInMillis = 3000L)
        getServiceClient()
            .updateUserStatus(getCurrentUserId(), status)
            .enqueue { body, error, outcome ->
                dismissProgress()
                // Lets the switch area take taps again once the server has answered, whatever the
                // outcome.
                uiRvToggleView.isEnabled = true
                when (outcome) {
                    Outcome.Success -> {
                        // The status check ignores case, so "Success" or "SUCCESS" are accepted
                        // too.
                        if (body?.status?.toLowerCase() == "success") {
                            getUserProfileFromDB()?.let {
                                it.status = status
                                saveAndUpdateUserProfileToDB(it)
                            }
                            // applyOnlineStatus, unlike applySwitchStatus, never calls setChecked,
                            // so the switch the user just moved is not set again from here.
                            applyOnlineStatus(status)
                        }
                    }
                    Outcome.Failure -> handleErrorResponse(error, this)
                    else -> Unit
                }
            }
    }

    /**
     * Reads the server's service mode and loads the Ramadan banner only when the ramdanTiming flag
     * comes back true.
     */
    private fun fetchServiceMode() {
        ApiModule.primaryApi.getSocketStatusNode().enqueue { body, error, result ->
            when (result) {
                Outcome.Success -> {
                    if (body != null && body.ramdanTiming.booleanOrDefault()) {
                        fetchRamadanBanner()
                    }
                }
                Outcome.Failure -> handleErrorResponse(error, this)
                else -> Unit
            }
        }
    }

    /**
     * Puts the closed-products count on its label, for example "label: 3" when total is 3.
     */
    private fun fetchClosedProductsCount(outletCode: String?) {
        getServiceClient()
            .getClosedProductsCount(outletCode)
            .enqueue { body, error, outcome ->
                when (outcome) {
                    Outcome.Success -> {
                        if (body != null) {
                            val label = getString(R.string.str_closed_products)
                            uiTvClosedProducts.text = label + ": " + body.total
                            // The slide-in animation plays only the first time the label appears;
                            // later updates only change the text.
                            if (uiTvClosedProducts.visibility != View.VISIBLE) {
                                uiTvClosedProducts.animateViewFromBottom()
                            }
                        }
                    }
                    Outcome.Failure -> {
                        handleErrorResponse(error, this)
                    }
                    else -> Unit
                }
            }
    }

    /**
     * Pending tab selected: only the middle header gets orange colours, the other two are drawn in
     * white and grey.
     */
    private fun selectPendingTabStyle() {
        tv_hcActiveOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            setTextColor(ContextCompat.getColor(context, R.color.grey_400))
        }
        uiTvCurrentOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        uiTvCurrentOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.grey_400))
        view_hcActiveOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_400))

        tv_hcPendingOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.orange_100))
            setTextColor(ContextCompat.getColor(context, R.color.orange_600))
        }
        uiTvCommutingOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.orange_100))
        uiTvCommutingOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.orange_600))
        view_hcPendingOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.orange_600))

        tv_hcDeliveredOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            setTextColor(ContextCompat.getColor(context, R.color.grey_400))
        }
        uiTvDeliveredOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        uiTvDeliveredOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.grey_400))
        view_hcDeliveredOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_400))
    }

    /**
     * Active tab selected: only the first header gets green colours, the other two are drawn in
     * white and grey.
     */
    private fun selectActiveTabStyle() {
        tv_hcActiveOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.green_100))
            setTextColor(ContextCompat.getColor(context, R.color.green_600))
        }
        uiTvCurrentOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.green_100))
        uiTvCurrentOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.green_600))
        view_hcActiveOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.green_600))

        tv_hcDeliveredOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            setTextColor(ContextCompat.getColor(context, R.color.grey_400))
        }
        uiTvDeliveredOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        uiTvDeliveredOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.grey_400))
        view_hcDeliveredOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_400))

        tv_hcPendingOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            setTextColor(ContextCompat.getColor(context, R.color.grey_400))
        }
        uiTvCommutingOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        uiTvCommutingOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.grey_400))
        view_hcPendingOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_400))
    }

    /**
     * Delivered tab selected: only the third header gets the darker grey, the other two are drawn
     * in white and grey.
     */
    private fun selectDeliveredTabStyle() {
        tv_hcActiveOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            setTextColor(ContextCompat.getColor(context, R.color.grey_400))
        }
        uiTvCurrentOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        uiTvCurrentOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.grey_400))
        view_hcActiveOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_400))

        tv_hcDeliveredOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.grey_100))
            setTextColor(ContextCompat.getColor(context, R.color.grey_600))
        }
        uiTvDeliveredOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_100))
        uiTvDeliveredOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.grey_600))
        view_hcDeliveredOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_600))

        tv_hcPendingOrders.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            setTextColor(ContextCompat.getColor(context, R.color.grey_400))
        }
        uiTvCommutingOrdersCount.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        uiTvCommutingOrdersCount.setTextColor(ContextCompat.getColor(this, R.color.grey_400))
        view_hcPendingOrders.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_400))
    }

    /**
     * Animates the active and out-for-delivery counters from zero to the server's values.
     */
    private fun fetchOrderCounts() {
        getServiceClient()
            .getCurrentAndCommutingOrdersCount()
            .enqueue { body, error, status ->
                when (status) {
                    Outcome.Success -> {
                        body?.data?.let {
                            // A missing count counts as 0, so the label animates from 0 to 0.
                            uiTvCurrentOrdersCount.counterAnimation(0f, (it.confirmCount ?: 0).toFloat())
                            uiTvCommutingOrdersCount.counterAnimation(0f, (it.outForDeliveryCount ?: 0).toFloat())
                        }
                    }
                    Outcome.Failure -> {
                        handleErrorResponse(error, this)
                    }
                    else -> Unit
                }
            }
    }

    /**
     * The delivered counter covers the period passed as durationOfHistory, "1D" here; a null count
     * shows 0.
     */
    private fun fetchDeliveredCount() {
        getServiceClient()
            .getOrdersCountForDelivered(durationOfHistory = "1D")
            .enqueue { body, error, status ->
                when (status) {
                    Outcome.Success -> {
                        body?.data?.let {
                            uiTvDeliveredOrdersCount.counterAnimation(0f, (it.deliveryCount ?: 0).toFloat())
                        }
                    }
                    Outcome.Failure -> {
                        handleErrorResponse(error, this)
                    }
                    else -> Unit
                }
            }
    }

    /**
     * Shows the Ramadan banner while the server's updated flag is not true and hides it once it
     * is; a missing ramdanTiming leaves the banner unchanged.
     */
    private fun fetchRamadanBanner() {
        getServiceClient().getRamadanStatus(getCurrentUserId())
            .enqueue { body, error, status ->
                when (status) {
                    Outcome.Success -> {
                        body?.data?.ramdanTiming?.let {
                            val view = uiClRamadanBanner
                            if (!it.updated.booleanOrDefault()) view.setVisible() else view.setGone()
                        }
                    }
                    Outcome.Failure -> {
                        handleErrorResponse(error, this)
                    }
                    else -> Unit
                }
            }
    }

    /**
     * Wires every tap, page change and search input on this screen; it runs after the first switch
     * state is applied in onCreate.
     */
    private fun setupListeners() {
        tv_hcRamadanBannerTiming.setOnClickListener {
            startClassWithAnimation(RamadanTimingActivity::class.java)
        }
        // Every checked change becomes a server update, whether it comes from a tap or from code
        // after this point.
        uiSwitchStatus.setOnCheckedChangeListener { _, isChecked ->
            val status = if (isChecked) "ON" else "OFF"
            updateOnlineStatus(status)
        }

        uiTvStatusBoard.setOnClickListener {
            if (uiExpandableLayout.isExpanded) {
                uiExpandableLayout.collapse()
            } else {
                uiExpandableLayout.expand()
            }
        }

        // Keeps the header styling in step with the tab pager, whether a page is swiped or set
        // from code.
        uiVp_orders.addOnPageChangeListener(object : PageChangeListener {
            override fun onPageSelected(position: Int) {
                onOrderTabChanged(position)
            }
        })

        // Header taps only move the pager; onPageSelected then applies the matching style.
        tv_hcDeliveredOrders.setOnClickListener {
            uiVp_orders.currentItem = 2
        }

        tv_hcPendingOrders.setOnClickListener {
            uiVp_orders.currentItem = 1
        }

        tv_hcActiveOrders.setOnClickListener {
            uiVp_orders.currentItem = 0
        }

        uiTvClosedProducts.setOnClickListener {
            startClassWithAnimation(ProductListActivity::class.java)
        }

        uiIvClearField.setOnClickListener {
            hideKeyboard()
            uiEtOrderSearch.clear()
        }

        // An emptied box hides the clear icon and the search results, shows the tabs again and
        // drops the old hits.
        uiEtOrderSearch.afterTextChangeListener {
            if (it.isEmpty()) {
                uiIvClearField.setGone()
                uiFlSearchFragment.setGone()
                uiVp_orders.setVisible()
                searchResults.clear()
            } else uiIvClearField.setVisible()
        }

        // A search starts only for exactly four characters; "123" or "12345" do nothing, yet the
        // search key is still consumed by returning true, and other editor actions return false.
        uiEtOrderSearch.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (view.text.length == 4) {
                    searchOrders(view.text.toString())
                }
                true
            } else false
        }
    }

    /**
     * Position 0 styles active, 1 pending and any other value delivered.
     */
    private fun onOrderTabChanged(position: Int) {
        when (position) {
            0 -> selectActiveTabStyle()
            1 -> selectPendingTabStyle()
            else -> selectDeliveredTabStyle()
        }
    }

    /**
     * One-time reads on a background thread; the results fill the chat badge and the header, set
     * the switch, ask for the closed-products count and store the profile in userProfile.
     */
    private fun observeDatabase() {
        runOnBackground { getBadgeFromDB() }
            .onResult {
                updateChatBadge(it.supportCount ?: 0)
            }

        runOnBackground { getUserProfileFromDB() }
            .onResult {
                updateHeader(it)
                applySwitchStatus(it.status)
                fetchClosedProductsCount(it.restaurantCode?._id)
                userProfile = it
            }
    }

    /**
     * Each observer reacts to a change in one part of the local database, so pushes written there
     * by other components reach this screen.
     */
    private fun observeDbUpdates() {
        // A change to the product list reloads the closed-products count, but only once
        // userProfile holds a restaurant id.
        observeRealm(getManagedProductListUpdateFromDbAsync()) {
            userProfile?.restaurantCode?._id?.let {
                fetchClosedProductsCount(it)
            }
        }

        observeRealm(getManagedProfileFromDbAsync()) { updateHeader(it) }

        observeRealm(getManagedBadgeFromDbAsync()) {
            val badgeCount = getBadgeFromDB()?.supportCount ?: 0
            updateChatBadge(badgeCount)
        }

        // A change in the job reschedule state reloads both counters and redraws the tab pages.
        observeRealm(getManagedJobRescheduleStateFromDbAsync()) {
            fetchDeliveredCount()
            fetchOrderCounts()
            uiVp_orders.adapter?.notifyDataSetChanged()
        }

        // Each stored order push reloads the order cards and both counters, then acts on the push
        // type, and ends by redrawing the tab pages.
        observeRealm(getManagedOrderPushFromDbAsync()) {
            fetchOrders()
            fetchDeliveredCount()
            fetchOrderCounts()
            // A new order or "truck_loaded" jumps to the first tab, a cancellation drops its card
            // at once, before fetchOrders answers, and "offline" turns the switch off.
            when (it.type) {
                "neworderreq", "truck_loaded" -> uiVp_orders.currentItem = 0
                "order_cancelled" -> removeOrder(it)
                "offline" -> applySwitchStatus("OFF")
            }
            // Cancelled, ended and expired orders also reload the profile, which refreshes the
            // switch and the summary sheet.
            when (it.type) {
                "order_cancelled", "orderended", "order_expired" -> fetchUserProfile()
            }
            uiVp_orders.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Removes the first card whose _id matches the push's orderId; with no match the list stays
     * the same but the adapter is still notified.
     */
    private fun removeOrder(orderData: OrderPushDbModel) {
        val order = orders.firstOrNull { it._id == orderData.orderId }
        if (order != null) orders.remove(order)
        newOrdersAdapter.notifyDataSetChanged()
    }

    /**
     * Drops the card at position and folds the summary sheet when no cards remain.
     */
    fun removeOrderAt(position: Int) {
        // An index outside the list is ignored: with 3 cards, position 3 removes nothing.
        if (orders.size > position) orders.remove(orders[position])
        newOrdersAdapter.notifyDataSetChanged()
        if (orders.isEmpty()) collapseOrderSummary()
    }

    /**
     * Makes the sheet non-hideable before collapsing it, so it stays at its peek height instead of
     * hiding.
     */
    private fun collapseOrderSummary() {
        orderSummarySheetBehavior.isHideable = false
        orderSummarySheetBehavior.collapse()
    }

    /**
     * Closes an open order details dialog before fetchOrders replaces the cards it may have been
     * opened from.
     */
    private fun dismissStaleDialog() {
        supportFragmentManager.findFragmentByTag(OrderDetailsDialog.TAG)?.let {
            // Only a dialog attached to this activity is closed; allowing state loss lets this run
            // even after the activity's state is saved.
            if (it.activity == this) (it as DialogFragment).dismissAllowingStateLoss()
        }
    }

    /**
     * Reloads the user's status from the server and passes it to both the switch and the order
     * summary sheet.
     */
    private fun fetchUserProfile() {
        getServiceClient()
            .getUserStatus(getCurrentUserId())
            .enqueue(fun(body: UserModel?, err: ErrorResponse?, outcome: Outcome) {
                when (outcome) {
                    Outcome.Success -> {
                        if (body != null) {
                            applySwitchStatus(body.status)
                            updateOrderSummary(body)
                        }
                    }
                    Outcome.Failure -> handleErrorResponse(err, this)
                    else -> Unit
                }
            })
    }

    /**
     * Server search used when no tab holds a match; an empty or null result list keeps
     * searchResults as it was, which searchOrders has just emptied.
     */
    private fun searchServerOrders(searchText: String) {
        getServiceClient().searchOrders(searchValue = searchText, chefPkid = getCurrentUserId())
            .enqueue(fun(
                body: Service<ArrayList<LiteOrderModel>>?,
                error: ErrorResponse?,
                result: Outcome
            ) {
                when (result) {
                    Outcome.Success -> {
                        if (body != null) {
                            val results = body.data
                            if (!results.isNullOrEmpty()) {
                                searchResults.clear()
                                searchResults.addAll(results)
                            }
                            // Shown even with no hits, so an empty results view replaces the tabs.
                            showSearchFragment()
                        }
                    }
                    Outcome.Failure -> handleErrorResponse(error, this)
                    else -> Unit
                }
            })
    }

    /**
     * Public so other components can ask for a reload; replaces all new-order cards with the
     * server's list, and a null data field changes nothing.
     */
    fun fetchOrders() {
        showProgressDialog(isCancelable = true, dismissAfterDelayInMillis = 3000L)
        getServiceClient().getOrders(
            getCurrentUserId(),
            "DACC,PEN",
            null,
            null,
            1,
            15,
            getUserProfileFromDB()?.subType
        ).enqueue(fun(
            body: Service<ArrayList<OrderModel>>?,
            error: ErrorResponse?,
            result: Outcome
        ) {
            dismissProgress()
            when (result) {
                Outcome.Success -> {
                    val fetchedOrders = body?.data
                    if (fetchedOrders != null) {
                        // An empty response drops the cards of orders that went away and collapses
                        // the summary sheet.
                        if (fetchedOrders.size > 0) {
                            // Clearing before the stale dialog is closed and the new list is added
                            // keeps old and new cards from mixing.
                            orders.clear()
                            dismissStaleDialog()
                            orders.addAll(fetchedOrders)
                            uiVpNewOrders.adapter?.notifyDataSetChanged()
                            uiPagerIndicator.bringToFront()
                            startNotificationToneIfNeeded()
                            // The sheet hides while new-order cards are shown.
                            orderSummarySheetBehavior.hide()
                        } else {
                            orders.clear()
                            uiVpNewOrders.adapter?.notifyDataSetChanged()
                            collapseOrderSummary()
                        }
                        uiVp_orders.adapter?.notifyDataSetChanged()
                    }
                }
                Outcome.Failure -> handleErrorResponse(error, this)
                else -> Unit
            }
        })
    }

    /**
     * Starts the ringtone only when the stored job reschedule flag is set and the tone service is
     * not already running, so two tones never overlap.
     */
    private fun startNotificationToneIfNeeded() {
        if (getJobRescheduleStateFromDB() && !isServiceRunning(
                "com.raldano.tmmmtchef.service.NotificationToneService"
            )
        ) {
            RingtoneController.start(this)
        }
    }

    /**
     * Asks at start for camera, location, microphone, storage and phone state access; results for
     * these are not handled below.
     */
    private fun requestPermissions() {
        permissionHelper.requestPermissionsIfNeeded(
            Permission.CAMERA,
            Permission.GPS,
            Permission.RECORD_AUDIO,
            Permission.STORAGE,
            Permission.PHONE_STATE
        )
    }

    /**
     * Only results that include CALL_PHONE are acted on; a grant places the call and a denial
     * shows a snackbar.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.contains(android.Manifest.permission.CALL_PHONE)) {
            permissionHelper.onRequestPermissionsResult(
                requestCode,
                grantResults
            ) { _, result ->
                when (result) {
                    Outcome.Success -> callRestaurant()
                    Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_call)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Calls the restaurant only with CALL_PHONE granted; otherwise it asks for the permission and
     * onRequestPermissionsResult places the call once it is granted.
     */
    private fun callRestaurant() {
        if (permissionHelper.hasPermissions(Permission.CALL_PHONE)) {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:" + "+15550100000")
            startActivity(intent)
        } else {
            permissionHelper.requestPermissionsIfNeeded(Permission.CALL_PHONE)
        }
    }

    /**
     * "ON" and "BUSY" send the start action to PingUpdateService and any other value, null
     * included, sends stop; from Android O on both go through startForegroundService.
     */
    @Suppress("CascadeIf")
    private fun togglePingService(status: String?) {
        val sdkVersion = Build.VERSION.SDK_INT
        if (status == "ON" || status == "BUSY") {
            val intent = Intent(this@HomeActivity, PingUpdateService::class.java)
                .setAction(PingUpdateService.UpdateAction.START_UPDATE.name)
            if (sdkVersion >= Build.VERSION_CODES.O) startForegroundService(intent) else startService(
                intent
            )
        } else {
            val intent = Intent(this@HomeActivity, PingUpdateService::class.java)
                .setAction(PingUpdateService.UpdateAction.STOP_UPDATE.name)
            if (sdkVersion >= Build.VERSION_CODES.O) startForegroundService(intent) else startService(
                intent
            )
        }
    }

    /**
     * Redraws the whole status area, the switch included, and starts or stops the ping service;
     * "BUSY" counts as online, and null or any unknown value changes nothing.
     */
    @Suppress("CascadeIf")
    private fun applySwitchStatus(status: String?) {
        // The push tag is always sent as "ON" here, so a "BUSY" user is tagged "ON" as well.
        if (status == "ON" || status == "BUSY") {
            OneSignal.sendTag("status", "ON")
            uiSwitchStatus.setChecked(true)
            uiRvToggleView.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim_online)
            uiTvStatusBoard.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim_sqr_online)
            uiTvStatusBoardLeftLeg.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim_online)
            uiTvStatusBoardRightLeg.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim_online)
            uiTvStatusBoard.text = getString(R.string.open)
            uiTvStatusDescription.text = getString(R.string.you_are_online)
            uiTvStatus.text = getString(R.string.str_you_are_online)
            togglePingService("ON")
        } else if (status == "OFF") {
            OneSignal.sendTag("status", "OFF")
            uiSwitchStatus.setChecked(false)
            uiRvToggleView.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim)
            uiTvStatusBoardRightLeg.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim)
            uiTvStatusBoardLeftLeg.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim)
            uiTvStatusBoard.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_sqr_anim)
            uiTvStatusDescription.text = getString(R.string.you_are_offline)
            uiTvStatus.text = getString(R.string.str_you_are_offline)
            uiTvStatusBoard.text = getString(R.string.close)
            togglePingService("OFF")
        }
    }

    /**
     * Same status redraw and service start or stop as applySwitchStatus, but the switch itself is
     * left untouched; used after the user has already moved it.
     */
    @Suppress("CascadeIf")
    private fun applyOnlineStatus(status: String?) {
        val sdkVersion = Build.VERSION.SDK_INT
        if (status == "ON" || status == "BUSY") {
            OneSignal.sendTag("status", "ON")
            uiTvStatusBoard.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim_sqr_online)
            uiTvStatusBoardLeftLeg.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim_online)
            uiTvStatusBoardRightLeg.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim_online)
            uiRvToggleView.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim_online)
            uiTvStatusDescription.text = getString(R.string.you_are_online)
            uiTvStatus.text = getString(R.string.str_you_are_online)
            uiTvStatusBoard.text = getString(R.string.open)
            val intent = Intent(this@HomeActivity, PingUpdateService::class.java)
                .setAction(PingUpdateService.UpdateAction.START_UPDATE.name)
            if (sdkVersion >= Build.VERSION_CODES.O) startForegroundService(intent) else startService(
                intent
            )
        } else if (status == "OFF") {
            OneSignal.sendTag("status", "OFF")
            uiRvToggleView.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim)
            uiTvStatusBoard.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_sqr_anim)
            uiTvStatusBoardLeftLeg.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim)
            uiTvStatusBoardRightLeg.background =
                ContextCompat.getDrawable(this, R.drawable.bg_toggle_change_anim)
            uiTvStatusDescription.text = getString(R.string.you_are_offline)
            uiTvStatus.text = getString(R.string.str_you_are_offline)
            uiTvStatusBoard.text = getString(R.string.close)
            val intent = Intent(this@HomeActivity, PingUpdateService::class.java)
                .setAction(PingUpdateService.UpdateAction.STOP_UPDATE.name)
            if (sdkVersion >= Build.VERSION_CODES.O) startForegroundService(intent) else startService(
                intent
            )
        }
    }

    /**
     * Every item closes the drawer and returns true so it is shown as selected; an id not listed
     * only closes the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_howToUse -> startClassWithAnimation(HowToUseActivity::class.java)
            R.id.nav_settings -> startClassWithAnimation(SettingActivity::class.java)
            R.id.nav_share -> shareApp()
            R.id.nav_orderHistory -> startClassWithAnimation(OrderHistoryActivity::class.java)
            R.id.nav_call -> callRestaurant()
            R.id.live_chat -> startClassWithAnimation(ChatSupportActivity::class.java)
            R.id.nav_product -> startClassWithAnimation(ProductListActivity::class.java)
            R.id.nav_extract_to_download -> startClassWithAnimation(DownloadPdfActivity::class.java)
            R.id.nav_terms -> startClassWithAnimation(TermsAndConditionsActivity::class.java)
        }
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * An open drawer is closed first; otherwise the activity finishes only on a second press
     * within 2000 ms.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // Example: a press at 10000 ms with the previous one at 0 only shows the toast; a
            // press at 11500 ms finishes, since 10000 + 2000 > 11500.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                Toast.makeText(baseContext, getString(R.string.str_press_back_to_exit), Toast.LENGTH_SHORT)
                    .show()
            }
            // Updated on every press outside the drawer, so the two-second window always counts
            // from the latest press.
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    private fun showLogoutDialog() {
        alert {
            title = getString(R.string.str_logout)
            message = getString(R.string.msg_are_you_sure)
            positiveButton(R.string.str_logout) { clearSession() }
            negativeButton(R.string.str_no) { it.dismiss() }
        }.show()
    }

    /**
     * Signs out on the server with the stored session id and clears local state only when the
     * reply status is exactly "success", compared with case.
     */
    private fun clearSession() {
        showProgressDialog(isCancelable = true, dismissAfterDelayInMillis = 3000L)
        getServiceClient().logout(getCurrentUserId(), getUserProfileFromDB()?.sessionId)
            .enqueue { body, error, result ->
                dismissProgress()
                when (result) {
                    Outcome.Success -> {
                        if (body?.status == "success")
                            logout()
                    }
                    Outcome.Failure -> handleErrorResponse(error, this)
                    else -> Unit
                }
            }
    }

    /**
     * Opens the system share chooser with a plain-text message built by shareText.
     */
    private fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_download_sthat))
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        startActivity(Intent.createChooser(intent, getString(R.string.str_share_using)))
    }

    /**
     * Shows the unread count on the live chat item; zero or less hides the badge.
     */
    private fun updateChatBadge(numberOfBadges: Int) {
        val menuItem = nav_view.menu.findItem(R.id.live_chat)
        // The cast expects the live chat item's action view to be a TextView.
        val badge = menuItem.actionView as TextView
        if (numberOfBadges > 0) {
            badge.setVisible()
            badge.text = "$numberOfBadges"
        } else {
            badge.setGone()
        }
    }

    /**
     * Each return to the screen reloads both counters, the profile, the order cards and the
     * service mode.
     */
    override fun onResume() {
        super.onResume()
        // Marks the first drawer item as selected again after returning from a screen the drawer
        // opened.
        nav_view.menu.getItem(0).isChecked = true
        fetchDeliveredCount()
        fetchOrderCounts()
        fetchUserProfile()
        fetchOrders()
        fetchServiceMode()
    }

    /**
     * Built on each read: the download message, a line break and the app's store page address.
     */
    private val shareText
        get() = getString(R.string.msg_download_sthat) +
                "\nhttps://play.google.com/store/apps/details?id=com.raldano.tmmmtchef"
}
