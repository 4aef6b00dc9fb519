package com.solveno.im.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies downloaded media into the public gallery folders and tells the media scanner.
 */
public class FileUtils {

    public static void saveVideo(Context context, File file) {
        saveToPublic(context, file, Environment.DIRECTORY_MOVIES);
    }

    public static void saveImage(Context context, File file) {
        saveToPublic(context, file, Environment.DIRECTORY_PICTURES);
    }

    private static void saveToPublic(Context context, File file, String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File target = new File(dir, file.getName());
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
    }
}
