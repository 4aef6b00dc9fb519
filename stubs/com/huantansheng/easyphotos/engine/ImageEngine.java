// Stand-in for EasyPhotos (not served): how the album loads a picture into a view (the app gives a Glide one).
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, String path, ImageView imageView);
}
