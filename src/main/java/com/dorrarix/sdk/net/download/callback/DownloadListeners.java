package com.dorrarix.sdk.net.download.callback;

/**
 * Listeners of a file download.
 */
public class DownloadListeners
{
    public interface ProgressListener
    {
        /**
         * percent is -1 while the length is unknown.
         */
        void onProgress(int percent, long downloaded, long total);
    }
}
