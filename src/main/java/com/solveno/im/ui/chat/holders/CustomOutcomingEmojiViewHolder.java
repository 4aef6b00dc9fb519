/*
 * Outgoing emoji row built on StatusOutcomingMessageViewHolder; it adds only long-press reporting
 * to the adapter after the inherited binding runs.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;

import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingEmojiViewHolder extends StatusOutcomingMessageViewHolder {

    public CustomOutcomingEmojiViewHolder(View itemView, Object payload) {
        super(itemView, payload);

    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);

        // The text view may be null, so the listener is attached only when it exists; returning
        // true consumes the long press.
        if (text != null) {
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    messagesListAdapter.notifyLongPressListener(message, view);
                    return true;
                }
            });
        }
    }
    /**
     * This override is empty and never calls super, so the inherited position-based handling does
     * not run for this row.
     */
    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType type) {

    }

}
