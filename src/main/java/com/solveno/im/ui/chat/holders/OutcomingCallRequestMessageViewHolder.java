/*
 * Shows an outgoing call-request message as a chat-kit text bubble whose text is replaced after
 * the base bind.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;

import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class OutcomingCallRequestMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {
    public OutcomingCallRequestMessageViewHolder(View itemView) {
        super(itemView);
    }

    public OutcomingCallRequestMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // Runs after super.onBind so this label replaces the base text. It shows a
        // video-invitation or voice-invitation label, and message.callRequest must be non-null.
        text.setText(message.callRequest.isVideo() ? "视频邀请" : "语音邀请");
    }
}
