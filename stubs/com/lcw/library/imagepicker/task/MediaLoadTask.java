// Stand-in for lcw ImagePicker (modified, not served): reads the device's pictures and videos from
// MediaStore, newest first, and hands them over grouped by folder; the first folder ("全部") holds all of them.
// Runs on the calling (background) thread.
package com.lcw.library.imagepicker.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lcw.library.imagepicker.data.MediaFile;
import com.lcw.library.imagepicker.data.MediaFolder;
import com.lcw.library.imagepicker.listener.MediaLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaLoadTask implements Runnable {

    private final Context context;
    private final MediaLoadCallback callback;

    public MediaLoadTask(Context context, MediaLoadCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void run() {
        List<MediaFile> files = new ArrayList<>();
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, files);
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, files);
        Collections.sort(files, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile a, MediaFile b) {
                return Long.compare(b.getDateToken(), a.getDateToken());
            }
        });
        List<MediaFolder> folders = new ArrayList<>();
        if (!files.isEmpty()) {
            MediaFolder all = new MediaFolder("全部");
            all.getMediaFileList().addAll(files);
            folders.add(all);
            Map<String, MediaFolder> byName = new LinkedHashMap<>();
            for (MediaFile file : files) {
                MediaFolder folder = byName.get(file.getFolderName());
                if (folder == null) {
                    folder = new MediaFolder(file.getFolderName());
                    byName.put(file.getFolderName(), folder);
                }
                folder.getMediaFileList().add(file);
            }
            folders.addAll(byName.values());
        }
        callback.loadMediaSuccess(folders);
    }

    private void query(Uri uri, boolean video, List<MediaFile> out) {
        ContentResolver resolver = context.getContentResolver();
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = resolver.query(uri, columns, MediaStore.MediaColumns.SIZE + " > 0", null, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                String mime = cursor.getString(1);
                String folder = cursor.getString(2);
                long date = cursor.getLong(3);
                long duration = video ? cursor.getLong(4) : 0;
                out.add(new MediaFile(path, mime != null ? mime : (video ? "video/*" : "image/*"),
                        folder != null ? folder : "", duration, date));
            }
        } catch (SecurityException e) {
            // No storage permission: nothing to show.
        }
    }
}
