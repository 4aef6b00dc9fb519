/*
 * Shows an incoming card message. The parent binds it as text, then the card image loads into a
 * RoundedImageView through ImageUtils and the card title fills its own view.
 */
package com.solveno.im.ui.chat.holders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.solveno.im.ui.widget.ImageUtils;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

public class IncomingCardMessageViewHolder extends CustomIncomingTextMessageViewHolder {
    RoundedImageView roundedImageView;
    TextView messageTitle;

    public IncomingCardMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        roundedImageView = itemView.findViewById(R.id.messageBackground);
        messageTitle = itemView.findViewById(R.id.messageTitle);
        // The corner setup is done once in the constructor because it does not change between
        // binds.
        roundedImageView.setCorners(20, 20, 0, 0);
    }

    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);
        // The cast requires the item view to have been inflated with an Activity context. Any
        // other context throws ClassCastException here.
        ImageUtils.INSTANCE.normal((Activity) itemView.getContext(), message.messageCard.cardImage, roundedImageView);
        messageTitle.setText(message.messageCard.cardTitle);
    }

    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType messagePositionType) {
    }
}
