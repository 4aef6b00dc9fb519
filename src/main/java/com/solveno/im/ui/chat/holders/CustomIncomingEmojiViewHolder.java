/*
 * Incoming emoji row that reuses the library's incoming text holder and adds one thing: reporting
 * long presses on the text to the list adapter.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;

import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingEmojiViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    public CustomIncomingEmojiViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // The text view may be absent from the layout, so the listener is attached only when it
        // was found; returning true consumes the long press so no ordinary click follows it.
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
     * This override is empty and does not call super, so no position-based styling is applied to
     * this row.
     */
    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType type) {

    }
}
