/*
 * Lists the items of an order for editing, one row per entry of orderItemList. onCreateViewHolder
 * inflates the row layout, and the holder looks up its views once. onBindViewHolder then fills the
 * name, cost, quantity, note and option rows from the model in the saved language. Edit and delete
 * taps are not handled here; they are passed to the ItemQuantityListener with the row's position.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.setPadding
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.ui.extensions.dpToPx
import app.ui.extensions.formatDecimal
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.inflateFromParent
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.listeners.ItemQuantityListener
import com.raldano.tmmmtchef.model.OrderItemModel

class OrderItemEditAdapter(
  private val mContext: Context,
  private val orderItemList: ArrayList<OrderItemModel>,
  val listener: ItemQuantityListener
) : RecyclerView.Adapter<OrderItemEditAdapter.OrderItemEditViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemEditViewHolder {
    return OrderItemEditViewHolder(
      parent.inflateFromParent(
        R.layout.model_order_item_edit_list
      )
    )
  }

  override fun getItemCount(): Int {
    return orderItemList.size
  }

  override fun onBindViewHolder(holder: OrderItemEditViewHolder, position: Int) {

    val model = orderItemList[position]

    holder.nameText.isSelected = true

    // English uses enName and the English names, and any other language uses the Arabic fields;
    // only the first type and the first package are appended, for example "Burger / Spicy / Box",
    // and an empty or null list adds nothing.
    holder.nameText.text =
      if (mContext.getSavedLanguage() == Language.English) {
        model.enName + (if (model.meal?.types?.isNotEmpty() == true) " / " + model.meal!!.types!![0].name else "") +
            "${if (model.meal?.packages?.isNotEmpty() == true) " / " + model.meal!!.packages!![0].name else ""}"
      } else {
        model.arName + (if (model.meal?.types?.isNotEmpty() == true) " / " + model.meal!!.types!![0].arName else "") +
            "${if (model.meal?.packages?.isNotEmpty() == true) " / " + model.meal!!.packages!![0].arName else ""}"
      }

    // A null cost leaves the text null; otherwise the formatted cost gets " SR" appended.
    holder.costText.text = model.cost?.toDouble()?.formatDecimal()?.plus(" SR")
    holder.quantityText.text = mContext.getString(R.string.quantity) + " ${model.quantity}"

    // The note is set to null when absent, so a recycled row does not keep the previous item's
    // note.
    if (!model.productNotes.isNullOrEmpty()) {
      holder.noteText.text = "*Note: ${model.productNotes}"
    } else {
      holder.noteText.text = null
    }

    // Clearing happens even when there are no options, because a recycled holder still holds the
    // option rows of the item it showed before.
    holder.optionsLayout.removeAllViews()
    if (model.options.size>0)
      bindOptions(holder, model)

    holder.deleteCard.setOnClickListener {
      listener.onPositionRemoved(position)
    }

    holder.editCard.setOnClickListener {
      listener.onPositionSelected(position)
    }
  }

  /**
   * Adds two views to optionsLayout for every value of every option: a 1dp grey divider with 5dp
   * margins, then a full-width text row. For example, option "Size" with value "Large" gives "Size
   * - Large". An option whose values are null adds no rows.
   */
  private fun bindOptions(
    orderItemEditViewHolder: OrderItemEditViewHolder,
    model: OrderItemModel
  ) {
    orderItemEditViewHolder.optionsLayout.removeAllViews()
    for (option in model.options) {
      option.values?.forEach {
        var divider = View(mContext)
        var dividerHeight = dpToPx(1)
        var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight)
        val margin = dpToPx(5)
        layoutParams.setMargins(margin, margin, margin, margin)
        divider.layoutParams = layoutParams
        divider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_400))

        var tvOption = TextView(mContext).apply {
          layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
          text = if (context.getSavedLanguage() == Language.English)
            "${option.option} - ${it.value}"
            else
            "${option.arOption} - ${it.arValue}"
          setPadding(dpToPx(5))
        }
        orderItemEditViewHolder.optionsLayout.addView(divider)
        orderItemEditViewHolder.optionsLayout.addView(tvOption)
      }
    }
  }

  /**
   * Looks up the row's views once per holder, so binding only sets their contents.
   */
  inner class OrderItemEditViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val quantityText: AppCompatTextView = view.findViewById(R.id.uiTvItemQuantity)
    val costText: AppCompatTextView = view.findViewById(R.id.uiTvItemCost)
    val nameText: AppCompatTextView = view.findViewById(R.id.uiTvItemName)
    val noteText: AppCompatTextView = view.findViewById(R.id.uiTvProductNote)
    val optionsLayout: LinearLayout = view.findViewById(R.id.uiLlOptions)
    val editCard: CardView = view.findViewById(R.id.uiCrdEdit)
    val deleteCard: CardView = view.findViewById(R.id.uiCrdDelete)

  }
}
