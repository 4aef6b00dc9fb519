/*
 * Shows an incoming call invitation as plain text. It builds directly on the library's incoming
 * text holder and, after that holder binds, swaps in a video or a voice invitation label chosen by
 * message.callRequest.isVideo().
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;

import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class IncomingCallRequestMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {


    /**
     * Holds an OnAvatarClickListener for callers that pass a payload when creating the holder.
     */
    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }


    public interface OnAvatarClickListener {
        void onAvatarClick();
    }


    public IncomingCallRequestMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }


    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType messagePositionType) {
        super.updateMessageType(messagePositionType);
    }

    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);

        // Replaces whatever text the parent bind set. callRequest must be non-null for this view
        // type.
        text.setText(message.callRequest.isVideo() ? "对方发来视频邀请" : "对方发来语音邀请");
    }

}
