/*
 * Download callbacks: a preparation step, the saved file path on success, or the failure's error.
 */
package com.solveno.im.utils;

public interface AndroidDownloadManagerListener {

    void onPrepare();

    void onSuccess(String filePath);

    void onFailed(Throwable throwable);
}
