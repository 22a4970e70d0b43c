/*
 * Lists the package options that belong to one chosen type as radio rows and reports the chosen
 * package through onSelected. filterByType copies the matching entries from the base list's items
 * into packages, which the row count and binding read, so no rows show until it is called.
 * Selecting a row, by its radio button or by tapping the row, calls onSelected with that row's
 * position and package.
 */
package app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import app.common.enums.Language
import app.ui.extensions.formatDecimal
import app.ui.extensions.inflateFromParent
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.PackageModel
import com.raldano.tmmmtchef.model.TypeModel

class PackageOptionAdapter(context: Context) :
    BaseListAdapter<PackageModel, PackageOptionAdapter.OptionViewHolder>(context) {
    /**
     * Filtered subset of items; every position in this adapter indexes into this list, not into
     * items.
     */
    private val packages = mutableListOf<PackageModel>()

    /**
     * The row bound at this index gets a checked radio button; filterByType resets it to 0.
     */
    var selectedIndex: Int = 0
    var onSelected: ((Int, PackageModel?) -> Unit)? = null

    override fun bindItem(holder: OptionViewHolder, position: Int) {
        val type = packages[position]
        holder.radioButton.isChecked = (position == selectedIndex)
        holder.titleView.text = if (language == Language.English) type.name else type.arName
        holder.priceView.text = type.price?.let { "+ ${it.toDouble().formatDecimal()} SR" }
    }

    inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButton = itemView.findViewById(R.id.uiRadioButton)
        val titleView: AppCompatTextView = itemView.findViewById(R.id.uiTvTitle)
        val priceView: AppCompatTextView = itemView.findViewById(R.id.uiTvAmount)

        init {
            // Only a change to checked calls onSelected; unchecking is ignored.
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    onSelected?.invoke(adapterPosition, packages[adapterPosition])
                }
            }
            itemView.setOnClickListener { radioButton.isChecked = true }
        }
    }

    /**
     * Keeps the entries whose types contain the type's id, in their original order, and drops
     * entries with null types. Example: entries with types [1, 2] and [3], filtered by id 2, keep
     * only the first. onSelected then gets index 0 with the first package, or null when nothing
     * matches.
     */
    fun filterByType(typeModel: TypeModel) {
        packages.clear()

        items.forEach {
            val types = it.types

            if (types?.contains(typeModel.id) == true) {
                packages.add(it)
            }
        }


        selectedIndex = 0
        onSelected?.invoke(0, if (packages.size != 0) packages[0] else null)
        notifyDataSetChanged()
    }

    override fun createHolder(parent: ViewGroup) =
        OptionViewHolder(
            parent.inflateFromParent(R.layout.model_radio_option)
        )

    override fun getItemCount(): Int = packages.size
}
