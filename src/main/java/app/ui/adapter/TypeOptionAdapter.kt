/*
 * Shows a single-choice list of TypeModel rows, each with a radio button, a name in the current
 * language and a price surcharge. BaseListAdapter supplies items, language and listener. This
 * adapter adds selectedIndex, which is read only when rows are bound. Checking a radio, directly
 * or by tapping its row, reports the position and item through listener. It changes neither
 * selectedIndex nor the other rows, so the caller updates the index and rebinds.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.ui.extensions.formatDecimal
import app.ui.extensions.inflateFromParent
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.TypeModel

class TypeOptionAdapter(
    context: Context,
    private val useOffer: Boolean?
) :
    BaseListAdapter<TypeModel, TypeOptionAdapter.TypeViewHolder>(context) {

    var selectedIndex: Int = 0

    override fun createHolder(parent: ViewGroup): TypeViewHolder {
        return parent.inflateFromParent(R.layout.model_radio_option)
            .run(::TypeViewHolder)
    }

    override fun bindItem(holder: TypeViewHolder, position: Int) {
        val item = items[position]
        // Setting isChecked here also triggers the checked-change listener below whenever the row
        // goes from unchecked to checked. Binding the selected row can therefore call listener.
        holder.radioButton.isChecked = position == selectedIndex
        holder.nameView.text =
            if (language == Language.English) item.name else item.arName

        // A null or false useOffer shows the regular price. A null price leaves the amount text
        // empty.
        holder.amountView.text = when (useOffer == true) {
            true -> item.offerPrice?.let { "+ ${it.formatDecimal()} SR" }
            false -> item.price?.let { "+ ${it.formatDecimal()} SR" }
        }
    }

    inner class TypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButton = view.findViewById(R.id.uiRadioButton)
        val nameView: AppCompatTextView = view.findViewById(R.id.uiTvTitle)
        val amountView: AppCompatTextView = view.findViewById(R.id.uiTvAmount)

        init {
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked)
                    listener?.invoke(adapterPosition, items[adapterPosition])
            }

            // Tapping anywhere on the row checks the radio, which routes through the same
            // checked-change listener.
            view.setOnClickListener {
                radioButton.isChecked = true
            }
        }
    }
}
