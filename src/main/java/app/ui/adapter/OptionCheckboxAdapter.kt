/*
 * Renders the values of one option as a checkbox list and keeps the user's picks in two places: a
 * position-keyed map of check states that is read when rows are bound, and a set of chosen values.
 * After each accepted change, that set is reported to the selection listener together with the
 * option id. Clicking the row toggles the box, so both paths run through the same change listener,
 * which for a required option refuses to clear the last selected value.
 */
package app.ui.adapter

import android.content.Context
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.ui.extensions.formatDecimal
import app.ui.extensions.inflateFromParent
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.ValueModel

class OptionCheckboxAdapter(
    context: Context,
    private val optionId: String,
    private val isRequired: Boolean,
    private val discount:Boolean?
) : BaseListAdapter<ValueModel, OptionCheckboxAdapter.OptionViewHolder>(context) {

    /**
     * Receives the option id and a fresh list copy of the current selection.
     */
    private var selectionListener: ((String, List<ValueModel>) -> Unit)? = null
    /**
     * Keyed by adapter position; a position never stored reads as false, so rows start unchecked.
     */
    private val checkedStates = SparseBooleanArray()
    private val selectedValues = HashSet<ValueModel>()

    fun setSelectionListener(listener: ((String, List<ValueModel>) -> Unit)?) {
        selectionListener = listener
    }

    fun getSelectionListener() = selectionListener

    fun getCheckedStates() = checkedStates


    override fun bindItem(holder: OptionViewHolder, position: Int) {
        with(holder) {
            val value = items[position]
            checkBox.isChecked = checkedStates[position]
            titleView.text =
                if (language == Language.English) value.value else value.arValue
            // Only discount == true shows offerPrice; false or null shows price, and a null amount
            // leaves the view empty.
            amountView.text = if (discount == true){
                value.offerPrice?.run {
                    "+ ${this.toDouble().formatDecimal()} SR"
                }
            } else
            value.price?.run {
                "+ ${this.toDouble().formatDecimal()} SR"
            }
        }
    }


    override fun createHolder(parent: ViewGroup): OptionViewHolder {
        return OptionViewHolder(
            parent.inflateFromParent(R.layout.model_checkbox_option)
        )
    }


    inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        val checkBox: CheckBox = view.findViewById(R.id.uiCheckBox)
        val titleView: AppCompatTextView = view.findViewById(R.id.uiTvTitle)
        val amountView: AppCompatTextView = view.findViewById(R.id.uiTvAmount)

        init {

            checkBox.setOnCheckedChangeListener { _, isChecked ->
                // A rebind that clears the box of an unselected value is no change by the user.
                if (!isChecked && !checkedStates[adapterPosition]) return@setOnCheckedChangeListener

                // A required option must keep at least one value selected
                if (isRequired && selectedValues.size == 1 && !isChecked) {
                    // Setting the box back to checked fires this listener again, which re-adds the
                    // same value and reports the unchanged selection.
                    checkBox.isChecked = true
                } else {
                    if (isChecked)
                        selectedValues.add(items[adapterPosition])
                    else
                        selectedValues.remove(items[adapterPosition])

                    // The listener gets a copy made by toList, so later changes to selectedValues
                    // do not reach it.
                    getSelectionListener()?.invoke(optionId, selectedValues.toList())
                    getCheckedStates().put(adapterPosition, isChecked);

                }
            }

            view.setOnClickListener {
                checkBox.toggle()
            }


        }
    }

}
