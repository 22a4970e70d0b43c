/*
 * Shows a fixed list of strings as clickable rows and reports the tapped row's index through
 * itemClickListener. Each ItemHolder is an inner class that attaches its click handler once, at
 * creation, and reads the listener at tap time, so a listener set after the rows exist still
 * receives clicks.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import com.raldano.tmmmtchef.R
import app.ui.extensions.inflateFromParent

class ChoiceAdapter(private val data: List<String>) : androidx.recyclerview.widget.RecyclerView.Adapter<ChoiceAdapter.ItemHolder>() {
    public var itemClickListener: ((Int) -> Unit)? = null

    public override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.textView.text = data[position]
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(parent.inflateFromParent(com.raldano.tmmmtchef.R.layout.model_chooser_dialog_item))
    }

    public override fun getItemCount(): Int {
        return data.size
    }

    public inner class ItemHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        public val textView: androidx.appcompat.widget.AppCompatTextView = view.findViewById(R.id.uiTvText)

        init {
            view.setOnClickListener {
                // adapterPosition is read at click time, so it gives the row's current place and
                // not the one it was bound at.
                itemClickListener?.invoke(adapterPosition)
            }
        }
    }
}
