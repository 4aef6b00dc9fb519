package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * A message the list can show. The adapter keys messages by getId(), splits days by
 * getCreatedAt(), picks the side by isOutgoing() and groups consecutive bubbles by
 * getMessageSenderID().
 */
public interface IMessage {

    String getId();

    String getText();

    Date getCreatedAt();

    long getMessageSenderID();

    int getMessageType();

    boolean isOutgoing();

    /**
     * True when the user chose to keep this message from burn-after-reading deletion.
     */
    boolean statusSaved();
}
