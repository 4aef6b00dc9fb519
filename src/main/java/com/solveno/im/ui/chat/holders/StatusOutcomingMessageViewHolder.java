/*
 * Base for outgoing message bubbles that reflect send status. After the chat-kit text bind,
 * onBindWithStatus shows the loading, fail and status views according to message.messageStatus.
 * updateMessageType swaps the bubble background by the message's position in a group. Subclasses
 * call super.onBind to get both the status display and the resend tap on the fail view.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;

import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageStatus;

public class StatusOutcomingMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {
    public StatusOutcomingMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(final Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // message.messageStatus must be non-null, since a switch on a null enum throws
        // NullPointerException.
        onBindWithStatus(this, message.messageStatus, message);
        // Guarded because a subclass layout may have no text view; when one is present, long-press
        // reports this message to the adapter.
        if(text != null) {
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    messagesListAdapter.notifyLongPressListener(message, v);
                    return true;
                }
            });
        }
    }

    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType type){
        // Super runs first so these backgrounds replace whatever the base set for the same type.
        super.updateMessageType(type);
        switch(type) {
            case BOTTOM:
                bubble.setBackgroundResource(R.drawable.message_outgoing_bottom);
                break;
            case MIDDLE:
                bubble.setBackgroundResource(R.drawable.message_outgoing_middler);
                break;
            case TOP:
                bubble.setBackgroundResource(R.drawable.message_outgoing_top);
                break;
            // Any type other than BOTTOM, MIDDLE or TOP gets the single-bubble background.
            default:
                bubble.setBackgroundResource(R.drawable.message_outgoing_single);
                break;
        }
    }

    /**
     * Sets the visibility of the given holder's loading, fail and status views. Null checks let
     * layouts lacking a loading or fail view still bind.
     */
    public void onBindWithStatus(MessageHolders.BaseOutcomingMessageViewHolder baseOutcomingMessageViewHolder, MessageStatus messageStatus, final Message message) {
        switch (messageStatus){
            // FAIL hides the spinner and shows the fail icon inside a visible status area.
            case FAIL:
                if(baseOutcomingMessageViewHolder.loadingView != null) {baseOutcomingMessageViewHolder.loadingView.setVisibility(View.GONE);}
                if(baseOutcomingMessageViewHolder.failView != null) {baseOutcomingMessageViewHolder.failView.setVisibility(View.VISIBLE); baseOutcomingMessageViewHolder.statusLayout.setVisibility(View.VISIBLE);}
                if(baseOutcomingMessageViewHolder.statusLayout != null){baseOutcomingMessageViewHolder.statusLayout.setVisibility(View.VISIBLE);}
                break;
            // LOADING shows the spinner and hides the fail icon, keeping the status area visible.
            case LOADING:
                if(baseOutcomingMessageViewHolder.loadingView != null) {baseOutcomingMessageViewHolder.loadingView.setVisibility(View.VISIBLE);}
                if(baseOutcomingMessageViewHolder.failView != null) {baseOutcomingMessageViewHolder.failView.setVisibility(View.GONE);}
                if(baseOutcomingMessageViewHolder.statusLayout != null){baseOutcomingMessageViewHolder.statusLayout.setVisibility(View.VISIBLE);}
                break;
            // Any other status hides all three views, which matters when a recycled holder last
            // showed FAIL or LOADING.
            default:
                if(baseOutcomingMessageViewHolder.loadingView != null) {baseOutcomingMessageViewHolder.loadingView.setVisibility(View.GONE);}
                if(baseOutcomingMessageViewHolder.failView != null) {baseOutcomingMessageViewHolder.failView.setVisibility(View.GONE);}
                if(baseOutcomingMessageViewHolder.statusLayout != null){baseOutcomingMessageViewHolder.statusLayout.setVisibility(View.GONE);}
                break;
        }
        // When the layout has a fail view, this listener is set on every bind whatever the status, and a tap on the fail view hands
        // this message to the adapter's resend callback.
        if(baseOutcomingMessageViewHolder.failView != null) {
            baseOutcomingMessageViewHolder.failView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagesListAdapter.notifyImageReSender(message, v);
                }
            });
        }
    }
}
