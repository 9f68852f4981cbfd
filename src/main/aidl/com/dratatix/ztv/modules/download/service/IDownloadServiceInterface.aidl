package com.dratatix.ztv.modules.download.service;

import com.dratatix.ztv.modules.download.service.IMediaCoreCallback;

/**
 * Binder of DownloadService: recording, GIF, screenshot, reservations and updates.
 */
interface IDownloadServiceInterface {
    void checkForUpdates();
    void startAutoDownload(String url);
    void cleanUpdateFile();
    void notifyReservationsChanged();
    void startRecording(String url, String path, IMediaCoreCallback callback);
    void startGifRecording(String url, String path, IMediaCoreCallback callback);
    void takeScreenshot(String url, String path, IMediaCoreCallback callback);
    void setDebug(boolean debug);
    void stopGifRecording();
    void stopRecording();
}
