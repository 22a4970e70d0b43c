/*
 * Lists products on top of FooterLoadingAdapter, so a loading footer can follow the rows, and
 * binds each product's name, description and availability switch. Text comes from the English
 * fields or the ar-prefixed fields depending on the saved language. Switch changes and row clicks
 * are reported to the ProductSelectionListener with the row's position or product.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.inflateFromParent
import com.raldano.library.widget.SwitchButton
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.listeners.ProductSelectionListener
import com.raldano.tmmmtchef.model.ProductsModelForSep

class ProductListAdapter(private val context: Context,
                    val listener: ProductSelectionListener) : FooterLoadingAdapter<ProductsModelForSep>() {

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        // The cast holds because FooterLoadingAdapter calls this only for the item view type,
        // whose holders come from createItemViewHolder.
        val productHolder = holder as ProductViewHolder

        //Language
        if(context.getSavedLanguage()==Language.English){
            productHolder.nameView.text = data.name
            productHolder.descriptionView.text = data.prodDescription
        }else{
            productHolder.nameView.text = data.arName
            productHolder.descriptionView.text = data.arProdDescription
        }
        // The switch is set only when it differs from the model; after the set, the holder's
        // listener sees isChecked equal to isAvailable and does not call onItemToggled, so
        // rebinding never reports a toggle.
        if (productHolder.statusSwitch.isChecked != data.isAvailable) {
            productHolder.statusSwitch.setEnableEffect(false)
            productHolder.statusSwitch.isChecked =data.isAvailable
            productHolder.statusSwitch.setEnableEffect(true)
        }
    }

    override fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return  ProductViewHolder(parent.inflateFromParent(R.layout.model_product_list))
    }

    inner class ProductViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        val nameView:TextView =item.findViewById(R.id.uiTvProductName)
        val descriptionView:TextView =item.findViewById(R.id.uiTvProductDescription)
        val statusSwitch: SwitchButton =item.findViewById(R.id.uiSwitchStatus)

          init {
              statusSwitch.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                  override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                      try {
                          // adapterPosition can be NO_POSITION (-1), which makes the lookup throw;
                          // the catch logs it and drops the toggle. Otherwise a toggle is reported
                          // only when it differs from the stored availability, e.g. switching off
                          // a product whose isAvailable is true.
                          if( items[adapterPosition].isAvailable!=isChecked) {
                              listener.onItemToggled(adapterPosition, isChecked)
                          }
                      }catch (e:Exception){
                          e.printStackTrace()
                      }
                  }
              })
              item.setOnClickListener {
                  listener.onProductSelected(items[adapterPosition])
              }
        }
    }
}
