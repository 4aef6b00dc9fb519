package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Loads a picture url into an image view for the message holders; payload is the holder's
 * payload given to MessageHolders (may be null).
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
