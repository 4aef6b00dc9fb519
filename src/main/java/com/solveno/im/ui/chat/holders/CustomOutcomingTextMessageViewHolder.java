/*
 * Sent text message holder that, after the status parent has bound the message, sends long presses
 * and taps on the text view to the adapter's listeners.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;

import com.solveno.im.data.model.Message;

public class CustomOutcomingTextMessageViewHolder extends StatusOutcomingMessageViewHolder {

    public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);
        // The layout may lack a text view. In that case no listeners are attached.
        if (this.text != null) {
            this.text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    messagesListAdapter.notifyLongPressListener(message, v);
                    // Returning true consumes the long press, so no click also fires when the
                    // finger lifts.
                    return true;
                }
            });

            this.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagesListAdapter.notifyOnTextMessageClickListener(message);
                }
            });
        }
    }
}
