/*
 * Binds a busy-notice row in the chat list whose only behaviour is a send button that hands the
 * bound message to the list adapter's send-gift click callback.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingBusyViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    TextView textView;
    TextView send;

    public CustomIncomingBusyViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        this.textView = itemView.findViewById(R.id.messageText);
        this.send = itemView.findViewById(R.id.send);
    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // The listener is set on every bind, not in the constructor, because holders are recycled
        // and the click must report the message currently shown.
        this.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagesListAdapter.notifyOnSendGiftMessageClickListener(message);
            }
        });
    }

}
