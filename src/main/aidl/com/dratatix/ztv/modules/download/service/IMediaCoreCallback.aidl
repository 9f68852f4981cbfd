package com.dratatix.ztv.modules.download.service;

/**
 * Progress of a recording, GIF or screenshot, reported by DownloadService to the player.
 */
oneway interface IMediaCoreCallback {
    void onStarted();
    void onProgress(String line);
    void onError(String message);
    void onPaused();
    void onCompleted();
}
