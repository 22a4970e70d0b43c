/*
 * Shows a bottom sheet with a title, a message, a list of string choices and optional text
 * buttons, all configured through ChooserBuilder before the sheet is shown. The builder writes
 * directly into the fields of one dialog instance. onViewCreated then applies cancelable, attaches
 * the button listeners and binds those fields to the views. Choosing an item passes its index to
 * the item listener and dismisses the sheet, and a button with empty text is hidden. showDialog
 * adds the sheet under a fixed tag, but only when no fragment with that tag is already present.
 */
package com.raldano.tmmmtchef.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.beautify.DividerItemDecoration

import app.ui.adapter.ChoiceAdapter
import app.ui.extensions.getDrawableById
import app.ui.extensions.setGone

import kotlinx.android.synthetic.main.fragment_bottom_chooser_dialog.*

class BottomChooserDialog : BottomSheetDialogFragment() {

    private var itemClickListener: ((Int) -> Unit)? = null
    private var negativeListener: View.OnClickListener? = null
    private var positiveListener: View.OnClickListener? = null
    // Applied in onViewCreated; while false, back presses and outside touches cannot close the
    // sheet.
    private var cancelable = false
    private var selectedIndex = 0

    private var title = ""
    private var message = ""
    // A single list instance that the builder refills in place rather than replacing.
    private val items = ArrayList<String>()
    private var positiveText = ""
    private var negativeText = ""

    private fun bindViews() {
        uiEtTitle.text = title
        uiTvMessage.text = message

        choice_list.layoutManager = LinearLayoutManager(context)
        choice_list.isNestedScrollingEnabled = false
        choice_list.addItemDecoration(DividerItemDecoration(getDrawableById(R.drawable.divider_gery), 15))
        // Picking an item reports it and closes the chooser
        choice_list.adapter = ChoiceAdapter(items).apply {
            itemClickListener = {
                this@BottomChooserDialog.itemClickListener?.invoke(it)
                selectedIndex = it
                dismiss()
            }
        }

        // Empty text hides a button. The builder sets only the negative text, so a sheet made by
        // the builder hides the positive button.
        if (positiveText.isEmpty()) uiBtnPositive.setGone() else uiBtnPositive.text = positiveText
        if (negativeText.isEmpty()) uiTvNegative.setGone() else uiTvNegative.text = negativeText
    }

    private fun setButtonListeners() {
        uiBtnPositive.setOnClickListener {
            // The sheet is dismissed before the listener runs, so the listener sees it already
            // closing.
            dismiss()
            positiveListener?.onClick(it)
        }

        uiTvNegative.setOnClickListener {
            dismiss()
            negativeListener?.onClick(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isCancelable = cancelable
        setButtonListeners()
        bindViews()
    }

    fun showDialog(fragmentManager: FragmentManager) {
        try {
            // The fixed tag stops a second chooser from being added while one is present. Failures
            // from show, such as after state has been saved, are only printed.
            if (fragmentManager.findFragmentByTag("CancelDialog") == null) {
                show(fragmentManager, "CancelDialog")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_chooser_dialog, container, false)
    }

    class ChooserBuilder {

        /**
         * Each builder wraps exactly one dialog, so calling build twice returns the same instance.
         */
        private val chooser = BottomChooserDialog()

        fun build() = chooser

        fun items(items: List<String>): ChooserBuilder {
            // Clearing first makes a repeated items call replace the list rather than append to
            // it.
            chooser.items.clear()
            chooser.items.addAll(items)
            return this
        }

        fun message(message: String): ChooserBuilder {
            chooser.message = message
            return this
        }

        /**
         * A null listener still leaves the button visible, and tapping it then only dismisses the
         * sheet.
         */
        fun negativeButton(negativeText: String, clickListener: View.OnClickListener?): ChooserBuilder {
            chooser.negativeText = negativeText
            chooser.negativeListener = clickListener
            return this
        }

        fun onItemClick(onItemClickListener: (Int) -> Unit): ChooserBuilder {
            chooser.itemClickListener = onItemClickListener
            return this
        }

        fun title(title: String): ChooserBuilder {
            chooser.title = title
            return this
        }
    }
}
