/*
 * Shows an incoming ended call. After the text-message parent binds, the text becomes a fixed
 * label and the icon is chosen by whether the call was video. Tapping the text posts an
 * OnCallMessageClickEvent on EventBus with the chat id and the video flag, so subscribers
 * elsewhere can react without this holder knowing them.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.ImageView;

import com.solveno.im.R;
import com.solveno.im.data.OnCallMessageClickEvent;
import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import org.greenrobot.eventbus.EventBus;

public class IncomingCallEndMessageViewHolder extends CustomIncomingTextMessageViewHolder {

    ImageView callEndIcon;

    /**
     * Carries an OnAvatarClickListener for code that creates this holder with a payload.
     */
    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }


    public interface OnAvatarClickListener {
        void onAvatarClick();
    }


    public IncomingCallEndMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        callEndIcon = itemView.findViewById(R.id.callEndIcon);
    }


    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType messagePositionType) {
        super.updateMessageType(messagePositionType);
    }

    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);
        // message.callEnd must be set for this view type, since it is read here without a null
        // check.
        text.setText(message.callEnd.isVideo() ? "未接听" : "未接听");
        // A video call gets the video icon. Any other call gets the outgoing call-end icon.
        callEndIcon.setImageResource(message.callEnd.isVideo() ? R.drawable.ic_call_end_video : R.drawable.ic_call_end_outcomming);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the chat id and the call kind read at tap time from the bound
                // message.
                EventBus.getDefault().post(new OnCallMessageClickEvent(message.getChatId(), message.callEnd.isVideo()));
            }
        });
    }

}
