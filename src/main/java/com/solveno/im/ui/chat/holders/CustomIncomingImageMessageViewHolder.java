/*
 * Incoming image row whose binding is done entirely by the library's incoming image holder; the
 * onBind override only calls super and adds no behaviour of its own.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;

import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);

    }


}
