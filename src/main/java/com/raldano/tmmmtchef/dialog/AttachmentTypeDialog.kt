/*
 * Shows a title-less dialog of four tappable rows, each tied to one AttachmentType value; a tap
 * passes that value to the listener and then closes the dialog. create() builds the dialog by
 * putting the customer-support flag into the arguments and setting the listener field.
 * onViewCreated reads that flag to hide the location row.
 */
package com.raldano.tmmmtchef.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.ui.extensions.setGone
import com.raldano.tmmmtchef.R

class AttachmentTypeDialog : DialogFragment() {
    /**
     * Lazy, so the arguments are read on first use in onViewCreated, after create has set them. It
     * yields null when there are no arguments, and the == true check treats null as false.
     */
    private val customerSupportFlag = lazy { arguments?.getBoolean(KEY_CUSTOMER_SUPPORT, false) }
    private var listener: ((AttachmentType) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features have to be requested before the dialog's content view is set.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_fragment_chat_attachment_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //If in customer support mode, location sharing is not possible
        if (customerSupport == true) view.findViewById<LinearLayout>(R.id.uiLlLocation).setGone()

        view.findViewById<LinearLayout>(R.id.uiLlCamera).setOnClickListener { select(AttachmentType.CAMERA) }
        view.findViewById<LinearLayout>(R.id.uiLlFile).setOnClickListener { select(AttachmentType.FILE) }
        view.findViewById<LinearLayout>(R.id.uiLlVoice).setOnClickListener { select(AttachmentType.VOICE) }
        view.findViewById<LinearLayout>(R.id.uiLlLocation).setOnClickListener { select(AttachmentType.LOCATION) }
    }

    private val customerSupport: Boolean? by this.customerSupportFlag

    /**
     * The listener runs before dismiss; if no listener is set, a tap only closes the dialog.
     */
    private fun select(type: AttachmentType) {
        listener?.invoke(type)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    enum class AttachmentType {
        CAMERA, FILE, VOICE, LOCATION;
    }

    companion object AttachmentTypeDialogFactory {
        private const val KEY_CUSTOMER_SUPPORT = "key.customer.support"

        /**
         * The flag goes into the arguments Bundle, which the fragment keeps across recreation,
         * while the listener is held only in the instance field.
         */
        fun create(customerSupport: Boolean, listener: (AttachmentType) -> Unit): AttachmentTypeDialog {
            val dialog = AttachmentTypeDialog()
            val args = Bundle(1)
            args.putBoolean(KEY_CUSTOMER_SUPPORT, customerSupport)
            dialog.arguments = args
            dialog.listener = listener
            return dialog
        }
    }
}
