package app.viewholder

import android.view.View

/** A voice message the chef sent; see AudioMessageViewHolder. */
class OutgoingAudioViewHolder(itemView: View, payload: Any?) : AudioMessageViewHolder(itemView, payload)
