/*
 * Full-screen image viewer. Callers build its intent with newIntent, which stores the image URL as
 * an extra. onCreate reads the URL back and has Glide load it as a bitmap, which is then set on
 * the TouchImageView.
 */
package com.raldano.tmmmtchef.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.extensions.simpleTarget
import com.bumptech.glide.Glide
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.beautify.TouchImageView

class ImageViewerActivity : BaseActivity() {

    companion object {
        /**
         * The same key is used to write the extra in newIntent and to read it in onCreate.
         */
        private const val KEY_IMAGE_URL = "key.image.url"

        fun newIntent(context: Context, imageUrl: String): Intent =
            Intent(context, ImageViewerActivity::class.java).apply {
                putExtra(KEY_IMAGE_URL, imageUrl)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)

        // Null if the activity was started without the extra; it is passed to Glide unchanged.
        val imageUrl = intent.getStringExtra(KEY_IMAGE_URL)

        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .simpleTarget { resource, _ ->
                findViewById<TouchImageView>(R.id.uiIvImage).setImageBitmap(resource)
            }
    }
}
