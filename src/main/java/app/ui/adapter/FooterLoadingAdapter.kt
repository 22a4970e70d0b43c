/*
 * Backs a RecyclerView list whose rows live in one mutable list, with an optional loading footer
 * stored as an extra entry at the end of that same list. showFooter appends a placeholder entry
 * and sets footerShown, and getItemViewType treats the last position as the footer only while that
 * flag is set. onCreateViewHolder and onBindViewHolder then send footer rows to a progress layout
 * and other rows to the subclass's createItemViewHolder and bindItemViewHolder. Call hideFooter
 * before adding the next page so the placeholder stays last.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.inflateFromParent
import com.raldano.tmmmtchef.R

abstract class FooterLoadingAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the real items plus, while footerShown is true, the footer placeholder as the last
     * element, so its size is the row count.
     */
    val items: MutableList<T> = ArrayList()
    open var itemClickListener: ((position: Int, item: T) -> Unit)?=null
    /**
     * True only between showFooter and the next hideFooter or clearItems; it tells getItemViewType
     * whether the last entry is the placeholder.
     */
    private var footerShown:Boolean =false
    /**
     * Type codes returned by getItemViewType and switched on when creating and binding holders.
     */
    companion object {
        const val ITEM_VIEW_TYPE = 1 //Regular view type
        const val FOOTER_VIEW_TYPE = 2 //Footer view type

    }


    /** Creates view holder for the regular view types */
    protected abstract fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    /** Binds data to the previously created view holders */
    protected abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    private fun createFooterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return FooterViewHolder(parent.inflateFromParent(R.layout.model_footer_loading))
    }



    private fun getItem(position: Int): T {
        return items[position]
    }

    fun addItem(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addItems(items: List<T>) {
        items.forEach {
            addItem(it)
        }
    }

    fun showFooter() {
        footerShown = true
        // The first item is reused as the placeholder, so the list must hold at least one item;
        // with three items the placeholder goes to index 3 and the count becomes 4.
        items.add(items[0])
        notifyItemInserted(items.size - 1)
    }

    /** Clears list, calls notifyDataSetChanged */
    fun clearItems(){
        // The placeholder is cleared with everything else, so the flag is reset to match.
        footerShown = false
        items.clear()
        notifyDataSetChanged()

    }

    protected fun isFooterPosition(position: Int): Boolean {
        // True for the last index whether or not a footer is shown; getItemViewType adds the
        // footerShown check.
        return position == items.size - 1
    }
    /**Hide footer view progress*/
    fun hideFooter() {

        if (!footerShown) {
            return
        }
        footerShown = false
        val footerIndex = items.size - 1
        if (getItem(footerIndex) != null) {
            // Removes the last entry, the placeholder that showFooter added.
            items.removeAt(footerIndex)
            notifyItemRemoved(footerIndex)
        }
    }

    /** Returns total number of items+ footer view if any*/
    override fun getItemCount(): Int {
        return items.size
    }

    /**Return the type of item view*/
    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position) && footerShown) FOOTER_VIEW_TYPE else ITEM_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE -> {
                bindItemViewHolder(holder, position)
            }
            FOOTER_VIEW_TYPE -> {
                bindFooterViewHolder(holder)
            }
        }
    }

    private fun bindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        //nothing to do here, footer view only displays progress
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE -> {
                createItemViewHolder(parent)
            }
            FOOTER_VIEW_TYPE -> {
                createFooterViewHolder(parent)
            }
            else -> {
                // Any unknown view type falls back to an item holder.
                createItemViewHolder(parent)
            }
        }
    }

    /**ViewHolder for footer progress*/
    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
