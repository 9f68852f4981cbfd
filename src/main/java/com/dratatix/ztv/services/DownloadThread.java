/*
 * Streams one HTTP URL into a local file on its own thread and rolls over to numbered segment
 * files each time the byte count for the current file reaches MAX_FILE_SIZE. The constructor reads
 * any existing file's length into downloadedSize, and a non-zero value makes download() append
 * instead of truncate. startDownload() starts the thread once, run() calls download(), and
 * cancel() sets a volatile flag that the copy loop checks before each read. Results go to the
 * optional callback, and a zero-length file left at the current path is deleted at the end.
 */
package com.dratatix.ztv.services;

import android.os.RemoteException;

import com.dorrarix.sdk.utils.CloudLogger;
import com.dratatix.ztv.modules.download.service.IMediaCoreCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

    /**
     * Set by run() and cleared in download()'s finally block on the download thread, and read by
     * isRunning() from other threads.
     */
    private volatile boolean running;
    /**
     * Stays 0 until the first rollover; nextSegment() uses it first to add the numbered suffix and
     * then to swap the number.
     */
    private int segmentIndex;
    private String url;
    /**
     * Current output file; nextSegment() rewrites it at each rollover, so when the thread finishes
     * it names the last segment, which the finally block checks for zero length.
     */
    private String filePath;
    /**
     * Written by cancel() on any thread and read by the copy loop; nothing in this class clears it
     * once set.
     */
    private volatile boolean cancelled;
    /**
     * Bytes in the current output file: seeded from an existing file's length, raised by each
     * chunk written, and reset to 0 at each rollover.
     */
    private long downloadedSize;
    /**
     * Thread.start() throws if called twice, so this flag turns repeated startDownload() calls
     * into no-ops.
     */
    private boolean started;
    private boolean failed;

    private static final long MAX_FILE_SIZE = Long.parseLong("1073741824"); // 1GB

    /**
     * May be null; every call site checks it before use.
     */
    private final IMediaCoreCallback callback;

    /**
     * The only I/O here is checking the output file: if it exists, its length becomes
     * downloadedSize, and download() then opens the file in append mode.
     */
    public DownloadThread(String url, String outputPath, IMediaCoreCallback callback) {
        this.url = url;
        this.filePath = outputPath;
        this.segmentIndex = 0;
        this.callback = callback;

        File file = new File(this.filePath);
        if (file.exists()) {
            downloadedSize = file.length();
        } else {
            downloadedSize = 0;
        }
        cancelled = false;
        running = false;
        started = false;
        failed = false;
    }

    @Override
    public void run() {
        running = true;
        download();
    }

    public void startDownload() {
        if (!started) {
            start();
            started = true;
        }
    }

    /**
     * Only sets the flag, so the loop stops at its next check and a read already blocked finishes
     * first (up to the 20 s read timeout). onCompleted is sent at once on the caller's thread,
     * before the copy has stopped.
     */
    public void cancel() {
        cancelled = true;
        if (callback != null) {
            try {
                callback.onCompleted();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Segment names come from the path: "a.ts" becomes "a.1.ts", then "a.2.ts". A path without
     * ".ts" at its end gets the number and ".ts" added: "a.mp4" becomes "a.mp4.1.ts".
     */
    private void nextSegment() {
        int preIndex = segmentIndex;
        segmentIndex++;
        if (preIndex == 0) {
            filePath = filePath.replaceFirst("(\\.ts)?$", "." + segmentIndex + ".ts");
        } else {
            filePath = filePath.replace(preIndex + ".ts", segmentIndex + ".ts");
        }
    }

    private void download() {
        // A cancel before the thread runs skips the request; cancel() has already sent
        // onCompleted.
        if (cancelled) {
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection connection = null;
        try {
            URL httpUrl = new URL(url);
            // openConnection does no network I/O; the request goes out in getInputStream below, so
            // connect failures and HTTP error statuses are thrown there and reach the catch block.
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(20000); // 超时连接,20s
            connection.setReadTimeout(20000); // 超时连接, 20s

            is = connection.getInputStream();
            // Zero means a new or empty file, which is opened truncating; any other value appends
            // after the bytes already on disk.
            if (downloadedSize == 0) {
                fos = new FileOutputStream(filePath);
                CloudLogger.log("DownloadThread", "download file:" + filePath, true);
            } else {
                fos = new FileOutputStream(filePath, true); // 追加模式
                CloudLogger.log("DownloadThread", "append exists file:" + filePath, true);
            }

            byte[] buf = new byte[1024];
            int size;
            // The flag is checked before each read, so after a cancel at most one more chunk of up
            // to 1024 bytes is written.
            while (!cancelled && (size = is.read(buf)) != -1) {
                fos.write(buf, 0, size);

                downloadedSize += size;
                // A segment can exceed the limit by up to 1023 bytes. Example: at 1073741000
                // bytes, a 1024-byte chunk brings the count to 1073742024, the file is closed and
                // writing continues in the next segment.
                if (downloadedSize >= MAX_FILE_SIZE) {
                    //keep downloading next segment
                    if (fos != null) {
                        try {
                            // The old stream is closed before fos is reassigned, so the finally
                            // block only has to close the newest one.
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                    downloadedSize = 0;
                    nextSegment();
                    // Opened truncating, so an existing file with this segment name is
                    // overwritten.
                    fos = new FileOutputStream(filePath);
                    CloudLogger.log("DownloadThread", "download file:" + filePath, true);
                }
            }
            // The stream has ended: reported as the recorder reports a finished recording
            // (onPaused); a cancel has already reported onCompleted.
            if (!cancelled && callback != null) {
                callback.onPaused();
            }
        } catch (Exception e) {
            // Any exception, including a RemoteException thrown by onPaused, ends up here and is
            // reported through onError.
            failed = true;
            CloudLogger.log("DownloadThread", "download error:" + e.toString(), true);
            try {
                if (callback != null) {
                    callback.onError(e.getLocalizedMessage());
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            // Cleared here so it resets after both success and error.
            running = false;
            File file = new File(filePath);
            // Only the current path is checked, so a rollover followed by no more bytes leaves an
            // empty last segment, and this deletes it.
            if (file.exists() && file.length() == 0) {
                file.delete();
            }
            CloudLogger.log("DownloadThread", "mDownloadSize:" + downloadedSize, true);
        }
    }
}
