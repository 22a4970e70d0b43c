/*
 * Shows a framework dialog fragment with the dialog_circular_loader layout, removing the title bar
 * and making the window background transparent before inflating, so only the layout's own content
 * shows.
 */
package com.raldano.tmmmtchef.beautify

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.raldano.tmmmtchef.R

class CircularLoaderDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_circular_loader, container, false)
    }
}
