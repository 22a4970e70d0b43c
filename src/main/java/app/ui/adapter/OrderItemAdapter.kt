/*
 * Binds the line items of one order into rows, picking English or Arabic text from the saved
 * language. Each row shows a composed name, cost, quantity and an optional note. It also shows a
 * struck-through original cost when that exceeds the current cost, and one added text view for
 * each option value. The adapter reads the list it was given directly, so getItemCount and the
 * bound rows follow whatever that list holds.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.ui.extensions.dpToPx
import app.ui.extensions.formatDecimal
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.inflateFromParent
import app.ui.extensions.formatDouble
import app.ui.extensions.setGone
import app.ui.extensions.setGravityStartByLanguage
import app.ui.extensions.setVisible
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.OrderItemModel

class OrderItemAdapter(
    private val mContext: Context,
    private var orderItems: ArrayList<OrderItemModel>
) :
    RecyclerView.Adapter<OrderItemAdapter.OrderItemViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OrderItemViewHolder {

        return OrderItemViewHolder(
            viewGroup.inflateFromParent(R.layout.model_order_item_list)
        )

    }

    /**
     * Adds one row per value of every option, so an option Size with values Large and Small adds
     * two rows, Size - Large and Size - Small; an option whose values are null adds none.
     */
    private fun addOptionViews(holder: OrderItemViewHolder, model: OrderItemModel) {
        for (option in model.options) {
            option.values?.forEach {
                val textView = TextView(mContext).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    text =
                        if (context.getSavedLanguage() == Language.English) "${option.option} - ${it.value}" else "${option.arOption} - ${it.arValue}"
                    val padding = dpToPx(5)
                    setPadding(padding, padding, padding, padding)
                    setGravityStartByLanguage()
                }
                holder.optionsLayout.addView(textView)
            }
        }
    }


    private fun bindOriginalCost(view: AppCompatTextView, model: OrderItemModel?) {
        if (model != null) {
            // Both costs pass through formatDouble and a null counts as 0.0; with originalCost 20
            // and cost 15 the view shows the original amount with SR, while equal costs or a null
            // model hide it.
            if ((model.originalCost?.formatDouble()
                    ?: 0.0) > (model.cost?.formatDouble() ?: 0.0)
            ) {
                view.setVisible()
                view.text = "${(model.originalCost ?: 0.0).formatDecimal()} SR"
                // Strike-through is added to the existing paint flags.
                view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else
                view.setGone()

        } else {
            view.setGone()
        }

    }

    override fun onBindViewHolder(holder: OrderItemViewHolder, position: Int) {
        val model = orderItems[position]
        with(holder) {
            // The name is the item name followed by the first type and the first package, each
            // after a slash, such as Kabsa / Chicken / Family; a null or empty list adds nothing.
            nameView.text = if (mContext.getSavedLanguage() == Language.English)
                "${model.enName}${
                    model.meal?.types?.run {
                        if (isNotEmpty()) " / ${this[0].name}" else ""
                    } ?: ""
                }${model.meal?.packages?.run {
                    if (isNotEmpty()) " / ${this[0].name}" else ""
                } ?: ""}"
            else
                "${model.arName}${
                    model.meal?.types?.run {
                        if (isNotEmpty()) " / ${this[0].arName}" else ""
                    } ?: ""
                }${model.meal?.packages?.run {
                    if (isNotEmpty()) " / ${this[0].arName}" else ""
                } ?: ""}"
            // A null cost leaves the text empty; quantity 2 shows as x2.
            costView.text = model.cost?.formatDecimal()?.run { "$this SR" }
            quantityView.text = "x${model.quantity}"

            // The note row shows only for a non-empty productNotes, prefixed by the str_note
            // string.
            if (!model.productNotes.isNullOrEmpty()) {
                noteView.setVisible()
                noteView.text = "${mContext.getString(R.string.str_note)} ${model.productNotes}"
            } else {
                noteView.setGone()
            }
            bindOriginalCost(originalCostView, model)

            // Recycled holders still carry the option views of their previous item
            optionsLayout.removeAllViews()
            if (model.options.size > 0)
                addOptionViews(holder, model)

        }
    }

    override fun getItemCount(): Int {
        return orderItems.size
    }

    inner class OrderItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Views are looked up once per holder in init and reused on every bind.
         */
        val quantityView: TextView
        val costView: TextView
        val originalCostView: AppCompatTextView
        val nameView: TextView
        val noteView: TextView
        val optionsLayout: LinearLayout

        init {
            quantityView = view.findViewById(R.id.uiTvItemQuantity)
            costView = view.findViewById(R.id.uiTvItemCost)
            originalCostView = view.findViewById(R.id.uiTvOriginalCost)
            nameView = view.findViewById(R.id.uiTvItemName)
            noteView = view.findViewById(R.id.uiTvProductNote)
            optionsLayout = view.findViewById(R.id.uiLlOptions)

        }


    }

}
