// Stand-in for EasyPhotos (not served): settings of one album request; start() opens EasyPhotosActivity.
// This stand-in has no camera, puzzle or clean screens: those settings are kept but change nothing.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class AlbumBuilder {

    /** The engine of the album that is open (one at a time). */
    public static ImageEngine imageEngine;

    private final Activity activity;
    private int count = 1;

    public AlbumBuilder(Activity activity, boolean isShowCamera, ImageEngine engine) {
        this.activity = activity;
        imageEngine = engine;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder setCount(int selectorMaxCount) {
        count = selectorMaxCount;
        return this;
    }

    public AlbumBuilder setPuzzleMenu(boolean shouldShow) {
        return this;
    }

    public AlbumBuilder setCleanMenu(boolean shouldShow) {
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, EasyPhotosActivity.class);
        intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
