/*
 * Lists the ValueModel choices of one option, identified by optionId, with a title in the current
 * language and a price surcharge for each row. Selections go out through onSelectedListener as a
 * checked flag, the optionId, the position and the value, so one callback can serve several option
 * groups. showRadio decides two things: whether binding restores the checked state from
 * selectedIndex, and whether tapping the selected row can clear it. selectedIndex is only read
 * here, so the caller updates it after each callback.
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
import com.raldano.tmmmtchef.model.ValueModel

class ValueOptionAdapter(
    context: Context,
    private val optionId: String,
    private val showRadio: Boolean,
    private val useOffer: Boolean?
) :
    BaseListAdapter<ValueModel, ValueOptionAdapter.ValueViewHolder>(context) {

    var selectedIndex: Int = 0
    var onSelectedListener: ((isChecked: Boolean, optionId: String, position: Int, selectedValue: ValueModel) -> Unit)? =
        null

    override fun createHolder(parent: ViewGroup): ValueViewHolder {
        return parent.inflateFromParent(R.layout.model_radio_option)
            .run(::ValueViewHolder)
    }

    override fun bindItem(holder: ValueViewHolder, position: Int) {
        val item = items[position]
        if (showRadio)
            // When showRadio is false, binding leaves the radio's checked state as it was.
            holder.radioButton.isChecked = position == selectedIndex
        holder.titleView.text =
            if (language == Language.English) item.value else item.arValue

        holder.amountView.text = when (useOffer == true) {
            true -> item.offerPrice?.let { "+ ${it.formatDecimal()} SR" }
            false -> item.price?.let { "+ ${it.formatDecimal()} SR" }
        }
    }

    inner class ValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButton = view.findViewById(R.id.uiRadioButton)
        val titleView: AppCompatTextView = view.findViewById(R.id.uiTvTitle)
        val amountView: AppCompatTextView = view.findViewById(R.id.uiTvAmount)

        init {
            // Only a change to checked is reported here. Clearing is reported by the click handler
            // below with isChecked false.
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked)
                    onSelectedListener?.invoke(
                        isChecked,
                        optionId,
                        adapterPosition,
                        items[adapterPosition]
                    )
            }

            view.setOnClickListener {
                // Take selectedIndex 2 with showRadio false. Tapping row 2 unchecks it and sends
                // (false, optionId, 2, item). Tapping row 4 checks its radio, and the listener
                // above sends (true, optionId, 4, item).
                when (selectedIndex == adapterPosition) {
                    // Tapping the selected row again clears it, unless the radio state is shown
                    true -> {
                        if (!showRadio) {
                            radioButton.isChecked = false
                            onSelectedListener?.invoke(
                                false, optionId, adapterPosition, items[adapterPosition]
                            )
                        }
                    }
                    // If the radio is already checked, setting it again causes no change, so no
                    // callback fires.
                    false -> radioButton.isChecked = true
                }
            }
        }
    }
}
