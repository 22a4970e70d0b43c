/*
 * Shows a searchable list of products fetched for the stored profile's restaurantCode, sends
 * availability toggles to the server and opens a customization screen for a tapped product.
 * onCreate wires the list and the search box before loadMenu runs, and the fetched items replace
 * the shared products list that the adapter reads. Toggle callbacks index into that same list by
 * position. When the customization screen returns with request code 1010, this screen sets that
 * code as its result and closes.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Outcome
import app.ui.adapter.MenuAdapter
import app.ui.extensions.dismissProgress
import app.ui.extensions.enqueue
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.hideKeyboard
import app.ui.extensions.showProgressDialog
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.listeners.ProductSelectionListener
import com.raldano.tmmmtchef.model.ProductsModelForSep

class MenuListActivity : BaseActivity(), ProductSelectionListener {
	
	private val orderId: String? by lazy { intent.getStringExtra("key.order.id") }
	
	/**
	 * Read once from the local database when the activity is constructed. If it is null, a null
	 * restaurant code is passed to getProducts.
	 */
	private var userProfile: UserDbModel? = getUserProfileFromDB()
	private val products = ArrayList<ProductsModelForSep>()
	
	private val adapter by lazy { MenuAdapter(this, products, this) }
	
	
	/**
	 * The local flag changes only when the server returns a non-empty list. On failure the row is
	 * redrawn, so its switch goes back to the flag still stored in products.
	 */
	private fun updateAvailability(position: Int, isAvailable: Boolean) = (
		getServiceClient().updateProductAvailability(products[position]._id, isAvailable)
	).enqueue { list, error, result ->
		when (result) {
			Outcome.Success -> {
				if (!list.isNullOrEmpty()) products[position].run { this.isAvailable = isAvailable; adapter.notifyItemChanged(position) }
			}
			
			Outcome.Failure -> {
				handleErrorResponse(error, this)
				adapter.notifyItemChanged(position)
			}
		}
	}
	
	private fun loadMenu() {
		showProgressDialog()
		// The progress dialog is dismissed before branching, so it closes on both outcomes.
		getServiceClient().getProducts(userProfile?.restaurantCode?._id, "USER").enqueue { response, error, result ->
			dismissProgress()
			when (result) {
				// A null response or null data leaves the current list and adapter untouched.
				Outcome.Success -> response?.data?.run {
					products.clear(); products.addAll(this); adapter.notifyDataSetChanged()
				}
				
				Outcome.Failure -> handleErrorResponse(error, this)
			}
		}
	}
	
	private fun setupRecyclerView() {
		findViewById<RecyclerView>(R.id.uiRvMenuList).run {
			setHasFixedSize(true)
			layoutManager = LinearLayoutManager(this@MenuListActivity)
			itemAnimator = DefaultItemAnimator()
			// This first access creates the lazy adapter bound to products.
			adapter = this@MenuListActivity.adapter
		}
	}
	
	private fun openCustomization(product: ProductsModelForSep) {
		val intent = Intent(this, FoodCustomizationActivity::class.java)
		intent.putExtra("key.product.model", product)
		intent.putExtra("key.order.id", orderId)
		// onActivityResult matches 1010 to finish this screen.
		startActivityForResult(intent, 1010)
	}
	
	private fun setupListeners() {
		findViewById<AppCompatEditText>(R.id.uiEtSearch).addTextChangedListener(object : TextWatcher {
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
				// Each text change filters with the whole current text, not only the changed
				// characters.
				adapter.filter.filter(s.toString())
			}
			
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
			override fun afterTextChanged(s: Editable) {}
		})
		
		findViewById<ImageView>(R.id.uiIvClearSearch).setOnClickListener {
			findViewById<AppCompatEditText>(R.id.uiEtSearch).setText("")
			adapter.filter.filter("")
		}
	}
	
	override fun onItemToggled(position: Int, isAvailable: Boolean) = updateAvailability(position, isAvailable)
	override fun onProductSelected(productModel: ProductsModelForSep) = openCustomization(productModel)
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Any result code from customization, including a cancel, closes this screen. The result
		// is set to 1010, not the child's result code.
		if (requestCode == 1010) {
			setResult(requestCode)
			finish()
		}
	}
	
	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)
		setContentView(R.layout.activity_menu_list)
		setupToolbar(findViewById<Toolbar>(R.id.uiToolbar), true)
		setupRecyclerView()
		setupListeners()
		loadMenu()
		hideKeyboard()
	}
	
}
