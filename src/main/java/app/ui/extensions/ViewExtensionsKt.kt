/*
 * Provides Kotlin extension helpers for Android views: visibility shortcuts, chainable Snackbar
 * tweaks, RecyclerView setup, and reading and watching EditText text. The Snackbar helpers return
 * the same Snackbar, so calls can be chained before show().
 */
package app.ui.extensions

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.AfterTextChangedWatcher
import com.google.android.material.snackbar.Snackbar
import com.raldano.tmmmtchef.R

fun android.view.View.setGone() {
    visibility = View.GONE
}

fun android.view.View.setInvisible() {
    visibility = View.INVISIBLE
}

fun android.view.View.setVisible() {
    visibility = View.VISIBLE
}

/**
 * Finds the Snackbar's text view by the Material id. The cast throws if that view is missing or is
 * not a TextView.
 */
fun com.google.android.material.snackbar.Snackbar.setMaxLines(max: Int = 5): com.google.android.material.snackbar.Snackbar {
    (view.findViewById<View>(R.id.snackbar_text) as TextView).maxLines = max
    return this
}

fun com.google.android.material.snackbar.Snackbar.setBackgroundColor(color: Int): com.google.android.material.snackbar.Snackbar {
    view.setBackgroundColor(color)
    return this
}

/**
 * The optional setup hook runs after the layout manager and animator are set but before the
 * adapter is attached, so it can override them or add decorations first.
 */
fun RecyclerView.setupWithLinearLayoutManager(adapter: RecyclerView.Adapter<*>,setup : ((RecyclerView) -> Unit)? = null){
    layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
    itemAnimator = DefaultItemAnimator()
    if (setup!=null)
        setup(this)
    this.adapter = adapter
}

fun EditText.getString() = this.text.toString()

fun EditText.clear() = text?.clear()

/**
 * Passes each edit's final text as a String. Each call adds a new watcher and never removes one,
 * so calling it twice fires onChange twice.
 */
fun EditText.afterTextChangeListener(onChange: (String) -> Unit) = addTextChangedListener(object : AfterTextChangedWatcher() {
    override fun afterTextChanged(s: Editable) = onChange(s.toString())
})
