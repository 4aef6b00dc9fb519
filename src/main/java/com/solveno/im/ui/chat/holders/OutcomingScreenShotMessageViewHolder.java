/*
 * Shows an outgoing screenshot notice as a bubble whose messageText view always holds one fixed
 * string.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class OutcomingScreenShotMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {
    TextView textView;

    public OutcomingScreenShotMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        textView = itemView.findViewById(R.id.messageText);
    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // The message body is never read, so every message of this type shows the same
        // screenshot-taken text.
        textView.setText("已截图");
    }
}
