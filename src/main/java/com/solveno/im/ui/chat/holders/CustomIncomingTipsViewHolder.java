/*
 * Shows a fixed notice that the other side has not replied and that strangers may send only three
 * messages, with a button that hands the bound message to the adapter's send-gift callback.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTipsViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    TextView textView;
    TextView send;



    public CustomIncomingTipsViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        this.textView=itemView.findViewById(R.id.messageText);
        this.send=itemView.findViewById(R.id.send);

    }



    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);

        // The notice ignores message.text and is the same for every message bound here.
        this.textView.setText("对方未回复，陌生人只能发送三条消息\n试试送个小礼物，会增加回复几率哦~");
        // The listener is rebound on each bind so the recycled button reports the current message.
        this.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagesListAdapter.notifyOnSendGiftMessageClickListener(message);
            }
        });
    }

}
