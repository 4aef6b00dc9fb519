// Stand-in for the Android-Image-Cropper fork (not served): starts the crop screen (the class given to
// setActivityClass) for a camera shot (select type 0) or a gallery picture (1), and reads its answer as a
// pair (cropped?, file Uri of the cropped JPEG).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int SELECT_CAMERA = 0;
    public static final int SELECT_GALLERY = 1;

    static final String EXTRA_SELECT_TYPE = "cropper_select_type";
    static final String EXTRA_ASPECT_X = "cropper_aspect_x";
    static final String EXTRA_ASPECT_Y = "cropper_aspect_y";
    static final String EXTRA_RESULT_URI = "cropper_result_uri";

    private static Class<?> activityClass = CropImageActivity.class;

    private CropImage() {
    }

    public static void setActivityClass(Class<?> cls) {
        activityClass = cls;
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Null unless this is the crop screen's answer; else (true, uri) for a crop, (false, null) when cancelled. */
    public static Pair<Boolean, Uri> onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            return null;
        }
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT_URI);
        return new Pair<>(resultCode == Activity.RESULT_OK && uri != null, uri);
    }

    public static final class ActivityBuilder {
        private int selectType = SELECT_GALLERY;
        private int aspectX;
        private int aspectY;

        private ActivityBuilder() {
        }

        public ActivityBuilder setSelectType(int selectType) {
            this.selectType = selectType;
            return this;
        }

        /** A fixed crop ratio; without it the crop window may take any shape. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, activityClass);
            intent.putExtra(EXTRA_SELECT_TYPE, selectType);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
