/*
 * Receives a download's start, progress, failure and finished-file notifications from the
 * downloader.
 */
package com.solvefen.service;

import java.io.File;

public interface DownloadCallback {

    void onStart();
    void setMax(long max);

    void onProgress(float progress, long max);

    void onError();

    void onFinish(File file);

}
