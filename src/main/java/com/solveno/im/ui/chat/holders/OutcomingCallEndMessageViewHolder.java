/*
 * Shows an ended call the user placed. After the status parent binds, the text becomes a fixed
 * cancelled label, and the icon shows the video or the outgoing call-end drawable according to
 * callEnd. Tapping the text posts an OnCallMessageClickEvent on EventBus with the chat id and the
 * video flag, the same event the incoming variant sends.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.ImageView;

import com.solveno.im.R;
import com.solveno.im.data.OnCallMessageClickEvent;
import com.solveno.im.data.model.Message;

import org.greenrobot.eventbus.EventBus;

public class OutcomingCallEndMessageViewHolder extends StatusOutcomingMessageViewHolder {


    ImageView callEndIcon;

    public OutcomingCallEndMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        callEndIcon = itemView.findViewById(R.id.callEndIcon);

    }


    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);
        // The label is the same for video and voice calls. Only the icon below tells them apart.
        text.setText( "已取消");
        // callEnd must be set for this view type, since isVideo() is called on it directly.
        callEndIcon.setImageResource(message.callEnd.isVideo() ? R.drawable.ic_call_end_video : R.drawable.ic_call_end_outcomming);
        // The listener is replaced on each bind so it reads the message now bound to the reused
        // holder.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnCallMessageClickEvent(message.getChatId(), message.callEnd.isVideo()));
            }
        });
    }

}
