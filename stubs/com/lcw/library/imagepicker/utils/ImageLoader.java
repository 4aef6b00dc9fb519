// Stand-in for lcw ImagePicker (modified, not served): how the picker loads a picture into a view (the app
// sets a Glide-backed one).
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
