/*
 * Caches remote video files on external storage and makes JPEG thumbnails of local videos,
 * reporting each result through a listener interface. getVideoMapping turns an http URL into a
 * file path under DEFAULT_CACHE_FOLDER, startDownload fills such a path through a background
 * AsyncTask that writes to a temporary file first, and getLocalFileThumbnai writes a JPEG under
 * DEFAULT_CACHE_FOLDER_THUMB on a new thread. The two folder fields are static state read by
 * callers and by both workers, and each worker creates its folder before writing.
 */
package com.universalvideoview;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * DownLoad MediaFile Helper
 */
public class MediaFileDownloader {


    private static String TAG = MediaFileDownloader.class.getSimpleName();
    /**
     * Both folders are built once, when the class loads, from the external storage directory; the
     * thumbnail folder sits inside the video folder.
     */
    public static String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory() + "/huijivideos/";
    public static String DEFAULT_CACHE_FOLDER_THUMB = Environment.getExternalStorageDirectory() + "/huijivideos/thumb/";


    /**
     * Any path beginning with "http", https included, maps to DEFAULT_CACHE_FOLDER plus MD5.hex of
     * the whole URL, with no extension; anything else is returned unchanged as a local path, and a
     * null argument throws NullPointerException.
     */
    public static String getVideoMapping(String serverFile) {

        if (serverFile.startsWith("http")) {
            return DEFAULT_CACHE_FOLDER + MD5.hex(serverFile);
        }
        return serverFile;
    }


    /**
     * OnMediaThumListener
     */
    public static interface OnMediaThumListener {
        /**
         * Called on the worker thread, not the UI thread, with the written JPEG or with null when
         * any step failed.
         */
        void onGetThumb(File thumbFile);
    }


    /**
     * GetVideo Cover IMAGE
     */
    public static void getLocalFileThumbnai(final String localVideoPath, final OnMediaThumListener onMediaThumListener) {

        // The folder is created on the calling thread before the worker starts; mkdirs just
        // returns false if it already exists.
        new File(DEFAULT_CACHE_FOLDER_THUMB).mkdirs();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The name is MD5.hex of the video path plus .jpg, so a repeat request for the
                // same path overwrites the earlier thumbnail.
                File f = new File(DEFAULT_CACHE_FOLDER_THUMB + MD5.hex(localVideoPath) + ".jpg");
                try {
                    // When no frame can be decoded this returns null, compress then throws, and
                    // the catch block reports null.
                    Bitmap btp = ThumbnailUtils.createVideoThumbnail(localVideoPath, 1);
                    f.createNewFile();
                    FileOutputStream out = new FileOutputStream(f);
                    try {
                        btp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        // Closing in finally releases the file handle even when compress throws.
                        out.close();
                    }
                    onMediaThumListener.onGetThumb(f);
                } catch (Exception e) {
                    // Removes the empty or partly written JPEG so no broken thumbnail is left
                    // behind.
                    f.delete();
                    onMediaThumListener.onGetThumb(null);

                }
            }
        }).start();
    }

    /**
     * OnFileDownloadListener
     */
    public static interface OnFileDownloadListener {
        /**
         * Called on the UI thread from onPreExecute, before any network work.
         */
        void onStart();

        /**
         * onSuccess and onFail are called from doInBackground, so they run on the worker thread
         * and a listener that touches views must post back itself.
         */
        void onSuccess(String path);

        void onFail(String reason);

        /**
         * max is the Content-Length, or -1 when the server sends none; progress is bytes read so
         * far; delivered on the UI thread.
         */
        void onProgressUpdate(int max, int progress);
    }

    public static void startDownload(String serverFileUrl, String toBeSavedFilePath, OnFileDownloadListener fileDownloadListener) {
        // Each call builds a new task, and execute must be invoked on the UI thread; the URL and
        // path travel through the constructor, so the params array is unused.
        new DownloadAsyncTask(fileDownloadListener, toBeSavedFilePath, serverFileUrl).execute();
    }

    private static class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

        String serverFileUrl, toBeSavedFilePath;
        OnFileDownloadListener fileDownloadListener;

        public DownloadAsyncTask(OnFileDownloadListener fileDownloadListener, String toBeSavedFilePath, String serverFileUrl) {
            this.fileDownloadListener = fileDownloadListener;
            this.toBeSavedFilePath = toBeSavedFilePath;
            this.serverFileUrl = serverFileUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fileDownloadListener.onStart();
        }

        @Override
        protected String doInBackground(String... params) {
            new File(DEFAULT_CACHE_FOLDER).mkdirs();
            // Data goes to a sibling file ending in _tmp and is renamed to the real path only
            // after the whole body is read, so an existence check on the real path never sees a
            // half-downloaded file.
            File tmpFile = new File(toBeSavedFilePath + "_tmp");
            File outFile = new File(toBeSavedFilePath);
            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {

                //删除已经存在的临时文件，并重建一个

                tmpFile.delete();
                tmpFile.createNewFile();
                connection = (HttpURLConnection) new URL(serverFileUrl).openConnection();

                // Both the connect and each read wait at most 3000 ms; a longer stall throws and
                // ends in the catch block.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);


                connection.connect();
                // Returns -1 when no Content-Length is sent, and that value is passed on unchanged
                // as max.
                int length = connection.getContentLength();

                is = connection.getInputStream();
                fos = new FileOutputStream(tmpFile);
                int len = 0, readTotal = 0;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    readTotal += len;
                    // One event per read; with length 4096 and full 1024-byte reads the events are
                    // (4096,1024), (4096,2048), (4096,3072), (4096,4096).
                    publishProgress(length, readTotal);
                }
                // Reports completion once more after the loop; with an unknown length this is
                // (-1,-1).
                publishProgress(length, length);
                fos.close();
                is.close();

                tmpFile.renameTo(outFile);
                // The listener receives the requested path, not the temporary one.
                fileDownloadListener.onSuccess(toBeSavedFilePath);

            } catch (Exception e) {
                Log.d(TAG, e.toString());
                // Only the temporary file is deleted, so a complete copy already at the real path
                // is kept.
                tmpFile.delete();
                fileDownloadListener.onFail(e.getMessage());
            } finally {
                // These closes matter when an exception skipped the explicit ones; on already
                // closed streams Closeable.close has no effect.
                closeQuietly(fos);
                closeQuietly(is);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The result is unused, since onPostExecute only calls super and every outcome goes
            // through the listener.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            // values holds the pair passed to publishProgress: max first, then bytes read.
            fileDownloadListener.onProgressUpdate(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

    }


    /**
     * Ignores null and swallows IOException so cleanup in finally cannot replace the outcome
     * already reported.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }


    private static final TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[]{};
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
            }
    };


    private static SSLSocketFactory trustAllHosts(HttpsURLConnection connection) {
        SSLSocketFactory NSFactory = connection.getSSLSocketFactory();
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NSFactory;
    }
}
