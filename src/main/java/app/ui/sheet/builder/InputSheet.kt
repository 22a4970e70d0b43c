/*
 * Builds a bottom sheet dialog in code, without a layout file. buildSheet applies a configuration
 * block to a new InputSheet, whose setters only fill private fields. onCreateView then reads those
 * fields to make the title, the text field and the button row, so settings changed after the view
 * is built are not shown.
 */
package app.ui.sheet.builder

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.map.style.Polarity
import app.ui.extensions.dpToPx
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Builds a bottom sheet that asks for one line of text.
 */
fun buildSheet(block: InputSheet.() -> Unit): InputSheet = InputSheet().apply(block)

/**
 * A bottom sheet with a title, one text field and two buttons. A button with a listener passes the
 * field's text to it once the validator accepts the field; every button closes the sheet.
 */
class InputSheet : BottomSheetDialogFragment() {
    // Defaults for settings the block leaves unset: an intermediate title color, plain text input
    // and a validator that accepts anything.
    private var polarity = Polarity.INTERMEDIATE
    private var title: String? = null
    private var hint: String? = null
    private var text: String? = null
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var validator: (EditText) -> Boolean = { true }
    private var positiveText: String? = null
    private var positiveListener: ((String) -> Unit)? = null
    private var negativeText: String? = null
    private var negativeListener: ((String) -> Unit)? = null

    fun setType(polarity: Polarity) { this.polarity = polarity }

    fun setTitle(title: String?) { this.title = title }

    fun setHint(hint: String?) { this.hint = hint }

    fun setText(text: String?) { this.text = text }

    fun setInputType(inputType: Int) { this.inputType = inputType }

    fun setInputValidator(validator: (EditText) -> Boolean) { this.validator = validator }

    fun setPositiveButton(text: String, listener: ((String) -> Unit)?) {
        positiveText = text
        positiveListener = listener
    }

    fun setNegativeButton(text: String, listener: ((String) -> Unit)?) {
        negativeText = text
        negativeListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp converted to pixels, used on all four sides.
        val padding = dpToPx(16)
        val field = EditText(context).apply {
            hint = this@InputSheet.hint
            inputType = this@InputSheet.inputType
            setText(this@InputSheet.text)
        }
        // Each button gets width 0 and weight 1, so the buttons shown share the row equally.
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // The negative button comes first, then the positive; a button whose label was never
            // set is left out.
            listOf(negativeText to negativeListener, positiveText to positiveListener).forEach { (label, listener) ->
                if (label != null) addView(Button(context).apply {
                    this.text = label
                    setOnClickListener {
                        // A button without a listener closes the sheet without checking the field.
                        if (listener == null) {
                            dismiss()
                        } else if (validator(field)) {
                            listener(field.text.toString())
                            dismiss()
                        }
                    }
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                this.text = title
                textSize = 18f
                // Each polarity gives the title a fixed color of its own.
                setTextColor(when (polarity) {
                    Polarity.POSITIVE -> Color.rgb(0x2E, 0x7D, 0x32)
                    Polarity.NEGATIVE -> Color.rgb(0xC6, 0x28, 0x28)
                    Polarity.INTERMEDIATE -> Color.rgb(0xEF, 0x6C, 0x00)
                })
            })
            addView(field)
            addView(buttons)
        }
    }
}
