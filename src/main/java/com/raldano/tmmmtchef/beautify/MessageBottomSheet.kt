/*
 * Shows a bottom sheet whose title, content, link, image and buttons come from fields that the
 * nested Builder sets before showing. onViewCreated wires the buttons first, then bindViews hides
 * each view whose field is null. showIfAbsent adds the sheet only when no fragment with its
 * class-name tag is already present, so repeated calls show one sheet.
 */
package com.raldano.tmmmtchef.beautify

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.ui.extensions.setGone
import app.ui.extensions.simpleClassName
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raldano.tmmmtchef.R
import kotlinx.android.synthetic.main.fragment_bottom_dialog.*

class MessageBottomSheet : BottomSheetDialogFragment() {
    // Each field stays null unless the Builder sets it, and null hides the matching view.
    private var imageUrl: String? = null
    private var title: String? = null
    private var content: String? = null
    private var linkText: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupButtons()
        bindViews()
    }

    private fun bindViews() {
        // The elvis branch runs only when the field is null, because the let block yields Unit; a
        // missing title also hides its divider.
        title?.let {
            uiTvTitle.text = it
        } ?: uiTvTitle.setGone().also {
            uiViewTitleDivider.setGone()
        }
        content?.let {
            uiTvContent.text = it
        } ?: uiTvContent.setGone()
        linkText?.let {
            uiTvLink.text = it
        } ?: uiTvLink.setGone()
        // A non-null but empty URL keeps the image view visible without loading anything.
        imageUrl?.let {
            if (it.isNotEmpty())
                Glide.with(this).load(it).into(uiIvImage)
        } ?: uiIvImage.setGone()
        positiveText?.let {
            uiBtnPositive.text = it
        } ?: uiBtnPositive.setGone()
        negativeText?.let {
            uiBtnNegative.text = it
        } ?: uiBtnNegative.setGone()

    }

    private fun setupButtons() {
        // Each button dismisses the sheet first and then calls its listener, if one was given.
        uiBtnPositive.setOnClickListener {
            this.dismiss()
            if (positiveListener != null)
                positiveListener!!.onClick(it)
        }

        uiBtnNegative.setOnClickListener {
            this.dismiss()
            if (negativeListener != null)
                negativeListener!!.onClick(it)
        }
    }

    // A non-AppCompatActivity shows nothing; any exception while looking up or showing, such as
    // showing after state is saved, is printed and swallowed.
    fun showIfAbsent(activity: Activity) {
        try {
            if (activity is AppCompatActivity && activity.supportFragmentManager.findFragmentByTag(
                    simpleClassName()
                ) == null
            ) {
                this.show(activity.supportFragmentManager, simpleClassName())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class Builder() {
        /**
         * One instance per Builder: each setter writes into it and build returns that same object
         * each time.
         */
        private val messageBottomSheet = MessageBottomSheet()
        fun imageUrl(url: String?): Builder {
            messageBottomSheet.imageUrl = url
            return this
        }

        fun title(title: String?): Builder {
            messageBottomSheet.title = title
            return this
        }

        fun content(content: String?): Builder {
            messageBottomSheet.content = content
            return this
        }

        fun linkText(text: String?): Builder {
            messageBottomSheet.linkText = text
            return this
        }

        fun positiveButton(text: String?, listener: View.OnClickListener?): Builder {
            messageBottomSheet.positiveText = text
            messageBottomSheet.positiveListener = listener
            return this
        }

        fun build() = messageBottomSheet
    }

}
