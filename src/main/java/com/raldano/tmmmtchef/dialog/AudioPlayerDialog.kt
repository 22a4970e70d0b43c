/*
 * Shows a dialog that streams one audio URL through a single MediaPlayer, which is created when
 * the fragment is constructed. The URL goes into the arguments Bundle in newInstance and is read
 * back by preparePlayer, which runs in onViewCreated after the click listeners are attached. The
 * play and stop controls start out unclickable, and the prepared callback enables them. After
 * that, togglePlayPause, stopPlayback and the completion callback all report state through
 * showStatusViews. The player is released in onDestroyView.
 */
package com.raldano.tmmmtchef.dialog

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment

import com.raldano.tmmmtchef.R

import com.orhanobut.logger.Logger
import app.ui.extensions.getDrawableById

import kotlinx.android.synthetic.main.dialog_fragment_audio_player.*

class AudioPlayerDialog : DialogFragment() {

    // Created during construction, before any view exists, so only the audio attributes are set
    // here; the data source is set later in preparePlayer.
    private val player = createMediaPlayer()

    private fun togglePlayPause() {
        Logger.e("Play/Pause Audio")
        // isPlaying is false both when paused and after completion, so either state resumes with
        // start().
        if (player.isPlaying) {
            player.pause()
            showStatusViews(R.string.str_paused, R.string.str_play, R.drawable.ic_play_arrow)
        } else {
            player.start()
            showStatusViews(R.string.str_playing, R.string.str_pause, R.drawable.ic_pause)
        }
    }

    private fun stopPlayback() {
        Logger.e("Audio Stopped")
        if (player.isPlaying) player.pause()
        // Pausing and rewinding, instead of calling stop(), leaves the player in a state where
        // start() works again without another prepare.
        player.seekTo(0)
        showStatusViews(R.string.str_stopped, R.string.str_play, R.drawable.ic_play_arrow)
    }

    private fun createMediaPlayer(): MediaPlayer {
        val player = MediaPlayer()
        // AudioAttributes exist from API 21; older devices get the equivalent music stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            with(AudioAttributes.Builder()) {
                setUsage(AudioAttributes.USAGE_MEDIA)
                setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                player.setAudioAttributes(build())
            }
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        return player
    }

    private fun disableButtons() {
        uiLlPlay.isClickable = false
        uiLlStop.isClickable = false
    }

    private fun preparePlayer() {
        try {
            // If any later step throws, the catch only logs it, so the controls stay unclickable
            // and the text stays on str_preparing.
            disableButtons()
            loading_text.setText(R.string.str_preparing)
            val url = arguments?.getString("key.audio.url")
            player.setDataSource(url)
            // Controls stay disabled until the player has finished preparing
            player.setOnPreparedListener {
                loading_text.setText(R.string.str_ready)
                uiLlPlay.isClickable = true
                uiLlStop.isClickable = true
            }
            player.setOnCompletionListener {
                showStatusViews(R.string.str_finished, R.string.str_play, R.drawable.ic_play_arrow)
            }
            // The listeners are registered before prepareAsync so that neither the prepared nor
            // the completion callback can be missed.
            player.prepareAsync()
        } catch (e: Exception) {
            Logger.e(e, "AudioPlayer prepare failed")
        }
    }

    private fun releasePlayer() {
        Logger.e("Releasing Audio Player")
        try {
            player.stop()
            player.release()
        } catch (e: Exception) {
            Logger.e(e, "Releasing Audio Player Failed")
        }
    }

    private fun setClickListeners() {
        uiLlPlay.setOnClickListener { togglePlayPause() }
        uiLlStop.setOnClickListener { stopPlayback() }
    }

    // Updates the status text, the action label and its icon together. For example, pausing shows
    // str_paused with the str_play label and the play arrow.
    private fun showStatusViews(@StringRes message: Int, @StringRes action: Int, @DrawableRes drawable: Int) {
        loading_text.setText(message)
        play_text.setText(action)
        play_icon.setImageDrawable(getDrawableById(drawable))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setClickListeners()
        preparePlayer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_fragment_audio_player, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayer()
    }

    companion object {

        /**
         * The URL is stored in arguments under the key that preparePlayer reads, so it survives
         * fragment recreation.
         */
        fun newInstance(url: String): DialogFragment = AudioPlayerDialog().apply {
            val args = Bundle(1)
            args.putString("key.audio.url", url)
            arguments = args
        }
    }
}
