/*
 * Collects a non-empty message in a dialog and passes the text to a callback. create() sets the
 * callback on a new instance. onViewCreated closes the dialog at once if no callback is present.
 * Otherwise it wires Send to validate, deliver the text and dismiss, and Cancel to dismiss without
 * calling back.
 */
package com.raldano.tmmmtchef.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import app.ui.extensions.getString
import app.ui.extensions.showError
import com.raldano.tmmmtchef.R

class MessageInputDialog() : DialogFragment() {
    private var callback: ((String) -> Unit)? = null

    companion object MessageInputDialogFactory {
        /**
         * The callback lives only in this field, not in the arguments, which is why onViewCreated
         * checks it for null.
         */
        fun create(callback: (String) -> Unit): DialogFragment {
            val dialog = MessageInputDialog()
            dialog.callback = callback
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_message_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restored after recreation without its callback, the dialog could not deliver the text.
        if (callback == null) return dismiss()
        view.findViewById<AppCompatTextView>(R.id.uiTvSend).setOnClickListener {
            //validate
            if (validateMessage()) {
                //call back
                this.callback?.invoke(view.findViewById<AppCompatEditText>(R.id.uiEtMessage).getString())

                //dismiss
                dismiss()
            }
        }

        view.findViewById<AppCompatTextView>(R.id.uiTvCancel).setOnClickListener { dismiss() }
    }

    /**
     * Reads the field through requireView, so it must run only while the view exists. An empty
     * string shows the hint text as an error and returns false.
     */
    private fun validateMessage(): Boolean {
        val edMessage = requireView().findViewById<AppCompatEditText>(R.id.uiEtMessage)

        if (edMessage.getString().isEmpty()) {
            edMessage.showError(getString(R.string.hint_enter_message))
            return false
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
