// Stand-in for the NIM uikit image loader (modified demo module): static helpers that load pictures with
// Glide (plain, rounded, rounded grey-scale) and save a picture from a URL into the app's download folder.
package com.netease.nim.uikit.common.media.imagepicker.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class GlideImageLoader {

    /** Folder that {@link #save} writes to (the app looks for its saved pictures there). */
    public static File saveFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "solvenoDown");
    }

    public static void loadImg(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void loadImg(int resId, ImageView imageView) {
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    public static void loadImgRound(String url, ImageView imageView, int radius) {
        Glide.with(imageView.getContext()).load(url)
                .transform(new CenterCrop(), new RoundedCorners(ToolView.dp2px(imageView.getContext(), radius)))
                .into(imageView);
    }

    public static void loadImgRound(int resId, ImageView imageView, int radius) {
        Glide.with(imageView.getContext()).load(resId)
                .transform(new CenterCrop(), new RoundedCorners(ToolView.dp2px(imageView.getContext(), radius)))
                .into(imageView);
    }

    /** Rounded and in black and white (grey-scale). */
    public static void loadImgRoundWhiteBlack(String url, ImageView imageView, int radius) {
        Glide.with(imageView.getContext()).load(url)
                .transform(new CenterCrop(), new GreyScale(), new RoundedCorners(ToolView.dp2px(imageView.getContext(), radius)))
                .into(imageView);
    }

    /** Downloads {@code url} and copies it to {@link #saveFolder()}/{@code fileName}; runs off the main thread. */
    public static void save(final Context context, final String url, final String fileName) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File source = Glide.with(app).downloadOnly().load(url).submit().get();
                    File folder = saveFolder();
                    if (!folder.exists() && !folder.mkdirs()) {
                        throw new java.io.IOException("cannot create " + folder);
                    }
                    try (InputStream in = new FileInputStream(source);
                         OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    Log.e("GlideImageLoader", "save " + url + " failed", e);
                }
            }
        }).start();
    }

    private static class GreyScale extends BitmapTransformation {
        private static final byte[] KEY = "GlideImageLoader.GreyScale".getBytes();

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(KEY);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GreyScale;
        }

        @Override
        public int hashCode() {
            return GreyScale.class.hashCode();
        }
    }
}
