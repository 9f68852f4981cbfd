package lib.file.download.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import lib.file.download.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the download manager library (not served): one HTTP download per URL on a thread
 * of its own, into the folder and file name asked, reported to the listener on the main looper.
 */
public class DownloadManager {

    private static DownloadManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(String url, String dir, String fileName, DownloadListener listener) {
        Task task = new Task(url, new File(dir, fileName), listener);
        tasks.put(url, task);
        post(task, 0, null, 0);
        new Thread(task, "download").start();
    }

    /** Stops the download of this URL; its listener hears onStop. */
    public void stop(String url) {
        Task task = tasks.remove(url);
        if (task != null) {
            task.stopped = true;
        }
    }

    /** Stops the download of this URL without telling its listener, and deletes its file. */
    public void remove(String url) {
        Task task = tasks.remove(url);
        if (task != null) {
            task.listener = null;
            task.stopped = true;
            task.file.delete();
        }
    }

    /** Stops every download. */
    public void release() {
        for (String url : tasks.keySet()) {
            stop(url);
        }
    }

    // what: 0 prepare, 1 start, 2 progress, 3 stop, 4 complete, 5 error
    private void post(final Task task, final int what, final String text, final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = task.listener;
                if (l == null) {
                    return;
                }
                switch (what) {
                    case 0: l.onPrepare(); break;
                    case 1: l.onStart(task.file.getName(), task.url, value); break;
                    case 2: l.onProgress(value); break;
                    case 3: l.onStop(value); break;
                    case 4: l.onComplete(task.file); break;
                    default: l.onError(value, text);
                }
            }
        });
    }

    private class Task implements Runnable {
        final String url;
        final File file;
        volatile DownloadListener listener;
        volatile boolean stopped;

        Task(String url, File file, DownloadListener listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            int done = 0;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                post(this, 1, null, conn.getContentLength());
                file.getParentFile().mkdirs();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                try {
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        post(this, 2, null, done);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                tasks.remove(url, this);
                post(this, stopped ? 3 : 4, null, done);
            } catch (Exception e) {
                tasks.remove(url, this);
                post(this, 5, e.toString(), done);
            }
        }
    }
}
