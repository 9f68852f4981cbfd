package lib.file.download.listener;

import java.io.File;

/**
 * Stand-in for the download manager library's listener (the library is not served). Calls come
 * on the main looper, in the order prepare, start, progress..., then complete, stop or error.
 */
public interface DownloadListener {

    void onPrepare();

    void onStart(String fileName, String url, int length);

    /** Bytes downloaded so far. */
    void onProgress(int bytes);

    /** Stopped by {@link lib.file.download.core.DownloadManager#stop}, at this many bytes. */
    void onStop(int bytes);

    void onComplete(File file);

    void onError(int code, String description);
}
