// Stand-in for NIM AVChatKit's avatar view: an ImageView that asks the app (through the registered
// callback) to load the picture of a NIM account.
package com.netease.nim.avchatkit.common.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeadImageView extends ImageView {

    public interface SetImageCallbackInterface {
        void setImage(String account, ImageView imageView);
    }

    private static SetImageCallbackInterface callback;

    public static void setSetImageCallbackInterface(SetImageCallbackInterface setImageCallback) {
        callback = setImageCallback;
    }

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBuddyAvatar(String account) {
        if (callback != null) {
            callback.setImage(account, this);
        }
    }
}
