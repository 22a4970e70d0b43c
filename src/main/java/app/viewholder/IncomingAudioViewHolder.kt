package app.viewholder

import android.view.View

/** A voice message from the other party; see AudioMessageViewHolder. */
class IncomingAudioViewHolder(itemView: View, payload: Any?) : AudioMessageViewHolder(itemView, payload)
