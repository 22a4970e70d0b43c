/*
 * Tutorial screen that shows a video thumbnail and opens the video when tapped. On create it asks
 * the primary API for a status model, chooses the English or Arabic video id from the saved
 * language, and loads the thumbnail with Glide. Tapping the card launches a view intent for the
 * chosen id. Each resume reapplies the stored language and reloads the screen's titles.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.common.enums.Language
import app.common.enums.Outcome
import app.ui.extensions.changeLanguageAndLocale
import app.ui.extensions.enqueue
import app.ui.extensions.getPreferenceManager
import app.ui.extensions.getSavedLanguage
import app.ui.extensions.handleErrorResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.ServiceModeApiModel
import com.raldano.tmmmtchef.service.ApiModule

class HowToUseActivity : BaseActivity() {

    /**
     * Stays null until the status call succeeds.
     */
    private var videoId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use)
        val toolbar = findViewById<Toolbar>(R.id.uiToolbar)
        setupToolbar(toolbar,true)
        setupListeners();
        loadVideoInfo()
    }

    private fun setupListeners() {
        findViewById<CardView>(R.id.uiCvVideo).setOnClickListener { onPlayClicked() }
    }

    private fun onPlayClicked() = openVideo()

    private fun openVideo() {
        // API 21 and later get the web watch URL; older versions get the vnd.youtube scheme.
        val intent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=$videoId")
                )
            else
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:$videoId")
                )

        // Starts only when some installed app can handle the intent, so startActivity never meets
        // an unresolvable intent.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent.putExtra("force_fullscreen", true))
        }
    }

    private fun loadVideoInfo() {
        ApiModule.primaryApi
            .getSocketStatusNode()
            .enqueue { model: ServiceModeApiModel?, error: ErrorResponse?, code: Outcome ->
                when (code) {
                    Outcome.Success -> {
                        model?.let {
                            // English uses the English id. Any other language uses the Arabic id,
                            // or falls back to the English id when the Arabic one is null. A
                            // missing id becomes empty.
                            videoId = if (this.getSavedLanguage() == Language.English) {
                                it.masterVideoEnId.orEmpty()
                            } else {
                                (it.masterVideoArId ?: it.masterVideoEnId).orEmpty()
                            }
                            // No thumbnail request is made for a missing or empty id.
                            if (!videoId.isNullOrEmpty()) loadThumbnail(videoId!!)
                        }
                    }

                    // Failures go to the shared error handler; any other outcome is ignored.
                    Outcome.Failure -> handleErrorResponse(error, this)
                    else -> Unit
                }
            }
    }
    private fun buildThumbnailUrl(videoId: String): String =
        "https://img.youtube.com/vi/$videoId/0.jpg"

    private fun loadThumbnail(videoId: String): ViewTarget<ImageView, Drawable> =
        Glide.with(this)
            .load(buildThumbnailUrl(videoId))
            .into(findViewById<AppCompatImageView>(R.id.uiIvVideoThumb))

    override fun onResume() {
        super.onResume()
        // Reapplying the stored language first makes the getString calls below resolve in that
        // locale.
        changeLanguageAndLocale(getPreferenceManager().getLanguage())

        val isArabic = getSavedLanguage() == Language.ARABIC

        if (isArabic) {
            findViewById<Toolbar>(R.id.uiToolbar).title = getString(R.string.title_how_to_use)
            findViewById<TextView>(R.id.uiTvTitle).text = getString(R.string.txt_video)
        }
        if (!isArabic) {
            findViewById<Toolbar>(R.id.uiToolbar).title = getString(R.string.title_how_to_use)
            findViewById<TextView>(R.id.uiTvTitle).text = getString(R.string.txt_video)
        }
    }
}
