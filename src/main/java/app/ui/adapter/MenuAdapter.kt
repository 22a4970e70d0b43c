/*
 * Lists menu products in a RecyclerView with a text search, showing each product's name,
 * description and a price string ending in SR. menuItems keeps the full list and filteredItems the
 * list currently shown. Both start as the same list, the filter replaces filteredItems, and
 * binding, counting and clicks all index into filteredItems. Name and description come from the
 * English or Arabic fields according to the saved language. For a product on offer, the list price
 * is shown struck through beside the offer price, and a tap passes the product under the row to
 * the listener.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.raldano.tmmmtchef.listeners.ProductSelectionListener
import com.raldano.tmmmtchef.model.ProductsModelForSep
import app.common.enums.Language
import com.raldano.tmmmtchef.R
import app.ui.extensions.formatDecimal
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.inflateFromParent
import app.ui.extensions.setGone
import app.ui.extensions.setVisible

public class MenuAdapter(private val context: Context, menuList: ArrayList<ProductsModelForSep>, private val listener: ProductSelectionListener) : androidx.recyclerview.widget.RecyclerView.Adapter<MenuAdapter.MenuHolder>(), Filterable {
    private val menuItems: ArrayList<ProductsModelForSep> = menuList
    private var filteredItems: ArrayList<ProductsModelForSep> = menuList
    /**
     * Read once, at construction, so a language change only shows in a newly created adapter.
     */
    private val language = context.getSavedLanguage()

    public override fun onBindViewHolder(holder: MenuHolder, position: Int) {
        val item = filteredItems[position]

        // Any language other than English falls through to the Arabic fields.
        if (language == Language.English) {
            holder.nameView.text = item.name
            holder.descriptionView.text = item.prodDescription
        } else {
            holder.nameView.text = item.arName
            holder.descriptionView.text = item.arProdDescription
        }

        // Holders are reused, so the non-offer branch hides the original-cost view that an earlier
        // offer row may have shown.
        if (item.isCostOffer == true) {
            holder.originalCostView.text = formatProductPrice(item)
            holder.originalCostView.setPaintFlags(holder.originalCostView.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG)
            holder.originalCostView.setVisible()
        } else {
            holder.originalCostView.setGone()
        }

        holder.amountView.text = formatSepPrice(item)
        holder.amountView.setVisible()
    }

    /**
     * Builds the list price. A positive cost is used as it is. Otherwise the price is the first
     * meal type's price plus the first value of the first mandatory option that has values, and
     * the method stops there. For example, with no cost, a first meal at 20.0 and mandatory option
     * values of 5.0 and 8.0, it formats 25.0 with SR. With no meals or options, the result is 0.0
     * formatted.
     */
    fun formatProductPrice(productItem: ProductsModelForSep): String {
        var productPrice = 0.0
        if ((productItem.cost ?: 0.0) > 0) {
            productPrice = productItem.cost ?: 0.0
            return "${if (productPrice != 0.0) productPrice.formatDecimal() else null} SR"
        } else {
            val mealTypes = productItem.meals?.types
            if (!mealTypes.isNullOrEmpty()) {
                val firstMeal = mealTypes[0]
                productPrice = (productPrice + (firstMeal.price ?: 0.0))
            }

            val options = productItem.options
            if (!options.isNullOrEmpty()) {
                for (option in options) {
                    if (option.isMandatory == true) {
                        val values = option.values
                        if (!values.isNullOrEmpty()) {
                            val firstOption = values[0]
                            productPrice = (productPrice + (firstOption.price ?: 0.0))
                            return "${productPrice.formatDecimal()} SR"
                        }
                    }
                }
            }
        }

        return "${productPrice.formatDecimal()} SR"
    }

    /**
     * Picks the amount shown. For an offer item, a positive offerCost is used; for other items, a
     * positive cost. Otherwise it sums the first meal type and the first value of the first
     * mandatory option that has values, reading offerPrice fields when on offer and price fields
     * when not. Later mandatory options are never added. For example, an offer item with offerCost
     * 0, a first meal offerPrice of 18.0 and no options passes 18.0 to formatDecimal.
     */
    private fun formatSepPrice(sep: ProductsModelForSep): String {
        var price = 0.0

        if (sep.isCostOffer == true && (sep.offerCost ?: 0.0) > 0) {
            price = sep.offerCost ?: 0.0
            return "${price.formatDecimal()} SR"
        } else if ((sep.isCostOffer != true) && ((sep.cost ?: 0.0) > 0)) {
            price = sep.cost ?: 0.0
            return "${price.formatDecimal()} SR"
        } else {
            val mealTypes = sep.meals?.types
            if (!mealTypes.isNullOrEmpty()) {
                val firstMeal = mealTypes[0]
                price = price + if (sep.isCostOffer == true) (firstMeal.offerPrice ?: 0.0) else (firstMeal.price ?: 0.0)
            }

            val options = sep.options
            if (!options.isNullOrEmpty()) {
                for (option in options) {
                    if (option.isMandatory == true) {
                        val values = option.values
                        if (!values.isNullOrEmpty()) {
                            val firstOption = values[0]
                            price = price + if (sep.isCostOffer == true) (firstOption.offerPrice ?: 0.0) else (firstOption.price ?: 0.0)
                            return "${price.formatDecimal()} SR"
                        }
                    }
                }
            }
        }

        return "${price.formatDecimal()} SR"
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
        return MenuHolder(parent.inflateFromParent(com.raldano.tmmmtchef.R.layout.model_menu_list))
    }

    public override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores menuItems itself. English name and description match without
             * regard to case through toLowerCase, so "pIz" matches "Pizza", while the Arabic
             * fields are matched against the query as typed.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charSearchStr = charSequence.toString()
                val filterResults = Filter.FilterResults()
                if (charSearchStr.isEmpty()) {
                    filterResults.values = menuItems
                } else {
                    val resultList = ArrayList<ProductsModelForSep>()
                    for (item in menuItems) {
                        if ((item.name?.toLowerCase()?:"").contains(charSearchStr.toLowerCase()) || (item.arName?:"").contains(charSequence)
                                || (item.prodDescription?.toLowerCase()?:"").contains(charSearchStr.toLowerCase()) || (item.arProdDescription?:"").contains(charSequence)) {
                            resultList.add(item)
                        }
                    }

                    filterResults.values = resultList
                }

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, results: Filter.FilterResults) {
                // The list built in performFiltering is set here, on the UI thread, before the full
                // refresh.
                filteredItems = results.values as ArrayList<ProductsModelForSep>
                notifyDataSetChanged()
            }
        }

    }

    public inner class MenuHolder(view: View) : RecyclerView.ViewHolder(view) {
        public val nameView: TextView = view.findViewById<AppCompatTextView>(R.id.uiTvProductName)
        public val descriptionView: TextView = view.findViewById<AppCompatTextView>(R.id.uiTvProductDescription)
        public val amountView: TextView = view.findViewById<AppCompatTextView>(R.id.uiTvAmount)
        public val originalCostView: TextView = view.findViewById<AppCompatTextView>(R.id.uiTvOriginalCost)

        init {
            view.setOnClickListener {
                // The NO_POSITION check skips taps on a row that is being removed or not yet laid
                // out, which would otherwise index filteredItems with -1.
                if (adapterPosition != RecyclerView.NO_POSITION) listener.onProductSelected(filteredItems[adapterPosition])
            }
        }
    }
}
