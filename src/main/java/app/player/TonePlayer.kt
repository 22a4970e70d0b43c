/*
 * Owns at most one MediaPlayer for a repeating alert sound, held in player from playLooping until
 * release.
 */
package app.player

import android.content.Context
import android.media.MediaPlayer
import com.raldano.tmmmtchef.R

/**
 * Plays the new-order tone (R.raw.new_order_tone) in a loop. The player is created by
 * playLooping and dropped by release; pause and resume only act on a created player, so they do
 * nothing before playLooping or after release.
 */
class TonePlayer(private val context: Context) {

    private var player: MediaPlayer? = null

    /**
     * Creates the looping player on first use and starts it if it is not playing. MediaPlayer.create
     * gives null when the sound cannot be opened; then nothing plays.
     */
    fun playLooping() {
        if (player == null) {
            player = MediaPlayer.create(context, R.raw.new_order_tone)?.apply {
                isLooping = true
            }
        }
        // Calling this again while the tone plays does not restart it from the beginning.
        player?.takeIf { !it.isPlaying }?.start()
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun resume() {
        player?.takeIf { !it.isPlaying }?.start()
    }

    fun release() {
        player?.apply {
            // Stops a playing tone before releasing it; player is then set to null, so the next
            // playLooping builds a fresh one.
            if (isPlaying) stop()
            release()
        }
        player = null
    }
}
