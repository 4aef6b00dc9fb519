/*
 * Downloads a media URL on a new thread through AndroidDownloadManager and saves the result to the
 * gallery through FileUtils. Both methods follow the same steps: show a start toast on the calling
 * thread, then in the new thread build the manager, attach a listener and call download. They
 * differ only in the save call and the messages. Success shows a toast and saves the file, and
 * failure shows a toast and logs the error.
 */
package com.solveno.im.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class DownVideo {
    public static void downLoadVideo(final Context context, final String videoUrl) {
        ToastUtils.showLongTast("开始下载");
        // The manager is built and download is called inside the new thread, so the caller returns
        // right after the start toast.
        new Thread(() -> {
            AndroidDownloadManager androidDownloadManager = new AndroidDownloadManager(context, videoUrl);
            androidDownloadManager.setListener(new AndroidDownloadManagerListener() {
                @Override
                public void onPrepare() {
                    Log.d("downloadVideo", "onPrepare");
                }

                @Override
                public void onSuccess(String filePath) {
                    // The saved toast is shown before saveVideo runs, so it appears even if saving
                    // then fails.
                    ToastUtils.showLongTast("视频已保存到相册");
                    FileUtils.saveVideo(context, new File(filePath));
                    Log.d("downloadVideo", "onSuccess >>>>" + filePath);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    ToastUtils.showLongTast("视频下载失败，请重新下载！");
                    Log.e("downloadVideo", "onFailed", throwable);
                }
            });
            androidDownloadManager.download();
        }).start();
    }

    /**
     * Same flow as downLoadVideo, except the file goes to FileUtils.saveImage and the logs reuse
     * the same tag.
     */
    public static void downLoadImage(final Context context, final String videoUrl) {
        ToastUtils.showLongTast("开始下载");
        new Thread(() -> {
            AndroidDownloadManager androidDownloadManager = new AndroidDownloadManager(context, videoUrl);
            androidDownloadManager.setListener(new AndroidDownloadManagerListener() {
                @Override
                public void onPrepare() {
                    Log.d("downloadVideo", "onPrepare");
                }

                @Override
                public void onSuccess(String filePath) {
                    ToastUtils.showLongTast("图片已保存到相册");
                    FileUtils.saveImage(context, new File(filePath));
                    Log.d("downloadVideo", "onSuccess >>>>" + filePath);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    ToastUtils.showLongTast("图片下载失败，请重新下载！ ");
                    Log.e("downloadVideo", "onFailed", throwable);
                }
            });
            androidDownloadManager.download();
        }).start();
    }


}
