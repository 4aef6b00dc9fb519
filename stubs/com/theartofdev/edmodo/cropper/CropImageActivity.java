// Stand-in for the Android-Image-Cropper fork (not served): the crop screen. It first takes a camera shot or
// a gallery picture, shows it in a CropImageView (found by the id "cropImageView" in the layout, else added
// in code), and answers with the cropped JPEG's file Uri. setContentView(int) may be overridden to use
// another layout.
package com.theartofdev.edmodo.cropper;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    private static final int PICK_REQUEST = 2011;
    private static final int MAX_SIDE = 2048;

    private CropImageView cropImageView;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("crop_image_activity", "layout", getPackageName()));
        int viewId = getResources().getIdentifier("cropImageView", "id", getPackageName());
        cropImageView = viewId != 0 ? (CropImageView) findViewById(viewId) : null;
        if (cropImageView == null) {
            cropImageView = new CropImageView(this);
            ViewGroup content = findViewById(android.R.id.content);
            ViewGroup root = content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup
                    ? (ViewGroup) content.getChildAt(0) : content;
            root.addView(cropImageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        cropImageView.setAspectRatio(getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0), getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        if (savedInstanceState == null) {
            pickPicture();
        }
    }

    /** Layout id 0 (no layout of the cropper's own) gives an empty frame. */
    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID == 0) {
            setContentView(new FrameLayout(this));
        } else {
            super.setContentView(layoutResID);
        }
    }

    private void pickPicture() {
        Intent intent;
        if (getIntent().getIntExtra(CropImage.EXTRA_SELECT_TYPE, CropImage.SELECT_GALLERY) == CropImage.SELECT_CAMERA) {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        try {
            startActivityForResult(intent, PICK_REQUEST);
        } catch (android.content.ActivityNotFoundException e) {
            setResultCancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) {
            return;
        }
        Uri picture = data != null && data.getData() != null ? data.getData() : cameraUri;
        Bitmap bitmap = resultCode == RESULT_OK && picture != null ? decode(picture) : null;
        if (bitmap == null) {
            setResultCancel();
        } else {
            cropImageView.setImageBitmap(bitmap);
        }
    }

    /** Reads the picture, scaled down so neither side passes MAX_SIDE. */
    private Bitmap decode(Uri uri) {
        // The picture is shown as stored, without being turned by its EXIF orientation;
        // Android-Image-Cropper's loader rotates it by EXIF before showing it.
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.e("CropImageActivity", "cannot read " + uri, e);
            return null;
        }
    }

    protected void rotateImage(int degrees) {
        cropImageView.rotateImage(degrees);
    }

    /** Saves the cropped picture as a JPEG in the cache folder and answers with its file Uri. */
    protected void cropImage() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) {
            setResultCancel();
            return;
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e("CropImageActivity", "cannot save " + file, e);
            // Here a failed save ends as a plain cancel, whereas Android-Image-Cropper answers
            // with its own error result code and passes the exception in the result.
            setResultCancel();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        finish();
    }

    protected void setResultCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
