/*
 * Plain system-notice row that shows the message text as is in a single TextView, with no click or
 * long-press handling.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingSystemViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    TextView textView;

    public CustomIncomingSystemViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        this.textView = itemView.findViewById(R.id.messageText);


    }


    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // The text is set on every bind so a recycled row never keeps an earlier notice.
        this.textView.setText(message.text);
    }

}
