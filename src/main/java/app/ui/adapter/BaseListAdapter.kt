/*
 * Gives RecyclerView lists a base adapter that owns the item list and reports each insertion or
 * reset to the view, while subclasses create and bind holders through createHolder and bindItem.
 * onCreateViewHolder and onBindViewHolder only forward to those two, and viewType is ignored, so
 * one holder kind serves every row. listener is only stored here for subclasses to call, and the
 * language is read from preferences once, on first use.
 */
package app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import app.common.enums.Language
import app.ui.extensions.getPreferenceManager

abstract class BaseListAdapter<T, H : androidx.recyclerview.widget.RecyclerView.ViewHolder>(protected val context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<H>() {
    protected val items: MutableList<T> = mutableListOf()
    protected val language: Language by lazy { context.getPreferenceManager().getLanguage() }

    public var listener: ((Int, T) -> Unit)? = null

    /**
     * Notifying only the new index avoids rebinding existing rows; for example, adding a fourth
     * item notifies position 3.
     */
    public fun addItem(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    public fun addItems(items: List<T>) {
        for (item in items) {
            addItem(item)
        }
    }

    public fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    abstract fun createHolder(parent: ViewGroup): H

    abstract fun bindItem(holder: H, position: Int)

    public override fun getItemCount(): Int {
        return items.size
    }

    public override fun onBindViewHolder(holder: H, position: Int) {
        bindItem(holder, position)
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        return createHolder(parent)
    }
}
