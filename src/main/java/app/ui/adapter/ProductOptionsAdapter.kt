/*
 * Shows a flat list that mixes title rows and option rows, told apart by each model's isTitle
 * flag. Option rows show a switch that is on when the option is not disabled. Flipping it calls
 * optionToggle with the option's ids, whether to disable it and a failure callback that flips the
 * switch back without issuing another request. addOptions appends to the list and redraws all
 * rows.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.inflateFromParent
import app.viewholder.BaseViewHolder
import com.raldano.library.widget.SwitchButton
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.ProductOptionModel

class ProductOptionsAdapter(
    private val optionToggle: (optionsId: String?,subOptionId:String?,productId:String?, makeDisable:Boolean, onFailure:()->Unit) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val options=ArrayList<ProductOptionModel>()

    fun addOptions(list:ArrayList<ProductOptionModel>){
        options.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount()=options.size

    override fun getItemViewType(position: Int): Int {
        // 1 marks a title row and 2 an option row; onCreateViewHolder relies on the same codes.
        return  if(options[position].isTitle) 1 else 2
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data =options[position]
        if (holder is OptionTitleViewHolder){
            holder.bindTitle(data)
        }else if(holder is OptionViewHolder){
            holder.bindOption(data)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return  if(viewType==1){
            OptionTitleViewHolder(parent.inflateFromParent(R.layout.model_options_title))
        }else {
            OptionViewHolder(parent.inflateFromParent(R.layout.model_options_list))
        }
    }
    inner class OptionTitleViewHolder(item:View):BaseViewHolder<ProductOptionModel>(item){
            fun bindTitle(item: ProductOptionModel) {
                val nameView=itemView.findViewById<TextView>(R.id.uiTvTitle)
                nameView.text=item.text
            }
      }

    inner class OptionViewHolder(item:View):BaseViewHolder<ProductOptionModel>(item){
            /**
             * Set only while revertToggleState changes the switch, so the listener ignores that
             * change.
             */
            private var reverting = false
            fun bindOption(option: ProductOptionModel) {
                val nameView=itemView.findViewById<TextView>(R.id.uiTvOption)
                nameView.text=option.text
                val toggleView=itemView.findViewById<SwitchButton>(R.id.uiSwitchOptionsToggle)
                // The old listener is removed first so that setting isChecked for the newly bound
                // option does not fire a request for the option this holder showed before.
                toggleView.setOnCheckedChangeListener(null)
                toggleView.isChecked=!option.isDisabled
               itemView.findViewById<SwitchButton>(R.id.uiSwitchOptionsToggle).setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener{
                   override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                       if (reverting) return
                       if(!isChecked) {
                           // Unchecking asks for the option to be disabled; id, optionId and
                           // productId go, in that order, to the optionsId, subOptionId and
                           // productId parameters.
                           optionToggle(option.id,option.optionId,option.productId,true){
                               revertToggleState()
                           }
                       }else{
                           optionToggle(option.id,option.optionId,option.productId,false){
                               revertToggleState()
                           }
                       }
                   }
               })
              }

        /**Change the toggle state back if request failed*/
        private fun revertToggleState() {
            val toggleView=itemView.findViewById<SwitchButton>(R.id.uiSwitchOptionsToggle)
            reverting = true
            // Flips whatever the switch now shows; e.g. a failed disable request leaves it off, so
            // it is turned back on.
            if(toggleView.isChecked){
                toggleView.isChecked=false
            }else{
                toggleView.isChecked=true
            }
            reverting = false
        }
    }

}
