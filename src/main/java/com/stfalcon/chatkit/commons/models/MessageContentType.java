package com.stfalcon.chatkit.commons.models;

/**
 * Marks a message that may carry content other than text; which holder shows it is decided by
 * the ContentChecker given to MessageHolders.registerContentType.
 */
public interface MessageContentType extends IMessage {

    /**
     * A message with one picture, shown by MessageHolders.IncomingImageMessageViewHolder.
     */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
