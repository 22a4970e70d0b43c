/*
 * Binds a chatkit message holder to a Message, filling the duration label and the time the message
 * was sent.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.Message
import com.stfalcon.chatkit.messages.MessageHolders
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A voice message bubble (layouts model_chat_incoming_voice_message and
 * model_chat_outcoming_voice_message): a play sign, the duration when the message knows it (else
 * the layout's own label) and the time. Tapping the row reaches the screen's message click
 * listener, which plays the voice in AudioPlayerDialog.
 */
abstract class AudioMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.BaseMessageViewHolder<Message>(itemView, payload) {

    private val duration: TextView = itemView.findViewById(R.id.uiTvVoiceLabel)
    private val time: TextView = itemView.findViewById(R.id.messageTime)
    /**
     * Read once when the holder is built, before any bind, so a reused holder can restore the
     * layout's own label.
     */
    private val label: CharSequence = duration.text

    override fun onBind(message: Message) {
        // The duration is in milliseconds; for example, 75400 gives 75 seconds, shown as 1:15.
        // Under one second, or with no voice, the label is shown instead.
        val seconds = (message.voice?.duration ?: 0) / 1000
        duration.text = if (seconds > 0) String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60) else label
        // A missing createdAt leaves the time empty.
        time.text = message.createdAt?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(it) }.orEmpty()
    }
}
