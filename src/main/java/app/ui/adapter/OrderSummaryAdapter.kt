/*
 * Binds order summary rows in a list adapter whose items and language this class does not declare.
 * Each row shows a name in the current language, a count such as "x3" and a cost in SR. The first
 * row is drawn in bold.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.ui.extensions.formatDecimal
import app.ui.extensions.inflateFromParent
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.OrderSummaryModel

class OrderSummaryAdapter(
  context: Context
) : BaseListAdapter<OrderSummaryModel, OrderSummaryAdapter.OrderSummaryViewHolder>(context) {

  override fun createHolder(viewGroup: ViewGroup): OrderSummaryViewHolder {

    return OrderSummaryViewHolder(
      viewGroup.inflateFromParent(
        R.layout.model_order_summary
      )
    )
  }

  override fun bindItem(holder: OrderSummaryViewHolder, position: Int) {
    val model = items[position]

    // The holder keeps no view fields, so the three views are looked up on every bind.
    val textViewName: TextView = holder.itemView.findViewById(R.id.uiTvTitle)
    val quantity: TextView = holder.itemView.findViewById(R.id.uiTvCount)
    val cost: TextView = holder.itemView.findViewById(R.id.uiTvTotalAmount)
    // Only Arabic selects nameAr; any other language shows name.
    textViewName.text = if (language == Language.ARABIC) model.nameAr else model.name
    quantity.text = model.count?.let { "x$it" }
    cost.text = model.cost?.toDouble()?.formatDecimal()?.plus(" SR")

    // Non-first rows are reset to normal, because a recycled view may still carry bold from
    // position 0.
    val style = if (position ==0) Typeface.BOLD else Typeface.NORMAL
    textViewName.setTypeface(null, style)
    quantity.setTypeface(null, style)
    cost.setTypeface(null, style)

  }

  class OrderSummaryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
