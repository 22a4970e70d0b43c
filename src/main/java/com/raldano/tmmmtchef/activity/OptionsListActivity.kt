/*
 * Lists product options received in the intent extra "key_options_list" and sends each toggle made
 * in the adapter to the server. The adapter's callback passes through onOptionToggled to
 * sendOptionToggle along with an onDone callback. A success shows an enabled or disabled toast. A
 * failure reports the error and then calls onDone.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Outcome
import app.ui.adapter.ProductOptionsAdapter
import app.ui.extensions.enqueue
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.ProductOptionModel

class OptionsListActivity : BaseActivity() {
	
	/**
	 * Lazy, so the adapter is built when showOptions first attaches it. The lambda forwards all
	 * five callback arguments unchanged.
	 */
	val optionsAdapter by lazy { ProductOptionsAdapter { pId, oId, vId, disable, onDone -> onOptionToggled(pId, oId, vId, disable, onDone) } }
	
	private fun sendOptionToggle(
		productId: String?, optionId: String?, valueId: String?, disable: Boolean, onDone: () -> Unit
	) = (
		getServiceClient().toggleOptions(productId, optionId, valueId, disable)
	).enqueue { _, error, result ->
		when (result) {
			Outcome.Success -> {
				if (disable) Toast.makeText(this, getString(R.string.str_option_disabled), Toast.LENGTH_SHORT).show()
				else Toast.makeText(this, getString(R.string.str_option_enabled), Toast.LENGTH_SHORT).show()
			}
			
			// onDone runs only after a failed request, after the error is handled. Success never
			// calls it.
			Outcome.Failure -> handleErrorResponse(error, this).also { onDone() }
		}
	}
	
	private fun showOptions(list: ArrayList<ProductOptionModel>) {
		findViewById<RecyclerView>(R.id.uiRvOptionsList).run {
			layoutManager = LinearLayoutManager(this@OptionsListActivity)
			adapter = optionsAdapter
			// Options are added after the adapter is attached to the RecyclerView.
			optionsAdapter.addOptions(list)
		}
	}
	
	
	private fun handleIntent(intent: Intent) {
		val optionsList = intent.getParcelableArrayListExtra<ProductOptionModel>("key_options_list")
		showOptions(optionsList)
	}
	
	private fun onOptionToggled(
		productId: String?, optionId: String?, valueId: String?, disable: Boolean, onDone: () -> Unit
	) = sendOptionToggle(productId, optionId, valueId, disable, onDone)
	
	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)
		setContentView(R.layout.activity_options_list)
		setupToolbar(findViewById<Toolbar>(R.id.uiToolbar), true)
		handleIntent(intent)
	}
	
}
