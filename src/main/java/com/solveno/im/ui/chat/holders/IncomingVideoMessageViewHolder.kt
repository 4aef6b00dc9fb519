/*
 * Shows a received video message: after the parent class binds the shared message parts, it loads
 * the video's cover into a thumbnail and fills in the size and duration labels. Tapping or
 * long-pressing the thumbnail is passed to the messages list adapter. The constructor looks up all
 * three views, so onBind can write to them.
 */
package com.solveno.im.ui.chat.holders

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solveno.im.R
import com.solveno.im.data.model.Message
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.Utils
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.messages.MessageHolders

class IncomingVideoMessageViewHolder : CustomIncomingTextMessageViewHolder {
    internal var videoFolder: ImageView
    internal var sizeText: TextView? = null
    internal var durationText: TextView? = null

    constructor(itemView: View, payload: Any?) : super(itemView, payload) {
        videoFolder = itemView.findViewById(R.id.videoFolder)
        sizeText = itemView.findViewById(R.id.size)
        durationText = itemView.findViewById(R.id.duration)
    }

    override fun onBind(message: Message, lastMessage: Any?, nextMessage: Any?) {
        super.onBind(message, lastMessage, nextMessage)

        message.apply {
            ImageUtils.normal(itemView.context as Activity, Uri.parse(video.cover), videoFolder)
            // Divides the byte count by 1024 twice and keeps two decimals, so 1572864 bytes shows
            // as "1.50MB".
            var mb = String.format("%.2f", video.size / (1024.0 * 1024.0))
            sizeText?.text = "${mb}MB"
            durationText?.text = Utils.formatTime(video.duration)

            // A tap sends the adapter the message, the tapped view, the video URL, this holder's
            // current position and the duration.
            videoFolder.setOnClickListener {
                val imMsg = message as IMessage
                messagesListAdapter.notifyVideoClicked(imMsg, it, video.url, currentPosition, video.duration)
            }
            videoFolder.setOnLongClickListener { v ->
                messagesListAdapter.notifyLongPressListener(message as IMessage, v)
                // Returning true marks the long press as handled, so no tap follows it.
                true
            }
        }

    }

    /**
     * The body is empty, so the position type passed in changes nothing in this holder.
     */
    override fun updateMessageType(messagePositionType: MessageHolders.BaseMessageViewHolder.MessagePositionType) {//do nothing
    }

}
