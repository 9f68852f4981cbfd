/*
 * Builds HTTP requests and downloads files in the background. request and get wrap
 * HttpRequest.RequestTask, and differ only in whether parameters may go as a POST body;
 * cancelByTag forwards to HttpRequest's registry of running calls. DownloadBuilder collects the
 * url, folder, file name and listener. Its start method posts onStart to the caller's looper,
 * streams the body to disk on HttpRequest.EXECUTOR, then posts onSuccess or onError followed by
 * onFinish to that same looper. A download never registers in the call registry, so cancelByTag
 * does not reach it.
 */
package com.dorrarix.sdk.net.download;

import android.os.Handler;

import com.dorrarix.sdk.net.download.callback.DownloadCallback;
import com.dorrarix.sdk.net.download.callback.DownloadListeners;
import com.dorrarix.sdk.net.http.exception.ReadException;
import com.dorrarix.sdk.network.http.rest.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Entry to the HTTP layer: requests, file downloads, and cancelling by tag.
 */
public class Downloader
{
    /**
     * With false, the task sends its parameters as a POST body when there are any, and falls back
     * to a GET when there are none.
     */
    public static HttpRequest.RequestTask request(String url)
    {
        return new HttpRequest.RequestTask(url, false);
    }

    /**
     * With true, the task is always a GET, and any parameters are appended to the query string.
     */
    public static HttpRequest.RequestTask get(String url)
    {
        return new HttpRequest.RequestTask(url, true);
    }

    /**
     * Cancels every running request that carries tag.
     */
    public static void cancelByTag(Object tag)
    {
        HttpRequest.cancelByTag(tag);
    }

    /**
     * Downloads url into a folder under a file name, reporting progress.
     */
    public static class DownloadBuilder
    {
        private final String url;
        private File folder;
        private String fileName;
        private DownloadListeners.ProgressListener listener;

        private DownloadBuilder(String url)
        {
            this.url = url;
        }

        public static DownloadBuilder from(String url)
        {
            return new DownloadBuilder(url);
        }

        public DownloadBuilder saveTo(File folder)
        {
            this.folder = folder;
            return this;
        }

        public DownloadBuilder saveTo(String folder)
        {
            return saveTo(new File(folder));
        }

        public DownloadBuilder fileName(String fileName)
        {
            this.fileName = fileName;
            return this;
        }

        public DownloadBuilder progressListener(DownloadListeners.ProgressListener listener)
        {
            this.listener = listener;
            return this;
        }

        public void start(final DownloadCallback callback)
        {
            // Taken on the calling thread, so every callback and progress update below lands on
            // that thread's looper, or on the main looper when the thread has none.
            final Handler handler = HttpRequest.callbackHandler();
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onStart();
                }
            });
            HttpRequest.EXECUTOR.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Built on the worker, so folder and fileName are read when the task runs, not
                    // when start is called.
                    final File file = new File(folder, fileName);
                    Runnable outcome;
                    try
                    {
                        download(file, handler);
                        outcome = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onSuccess(file.getAbsolutePath());
                            }
                        };
                    }
                    catch (final IOException e)
                    {
                        // Removes the partial file, so a failed download leaves nothing behind
                        // under that name.
                        file.delete();
                        outcome = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onError(e);
                            }
                        };
                    }
                    // Both posts go to one handler in order, so onFinish always follows onSuccess
                    // or onError.
                    handler.post(outcome);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFinish();
                        }
                    });
                }
            });
        }

        private void download(File file, Handler handler) throws IOException
        {
            // Tracks how far the transfer got, so toHttpException can tell a connect timeout
            // (CONNECT) from a timeout while reading the body (READ).
            int phase = HttpRequest.CONNECT;
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.connect();
                phase = HttpRequest.READ;
                int code = connection.getResponseCode();
                // Any status other than 200, including other 2xx codes, fails the download, and
                // the error body is read into the message.
                if (code != HttpURLConnection.HTTP_OK)
                    throw new ReadException(new IOException("HTTP " + code + ": " + HttpRequest.readText(connection.getErrorStream())));
                // This is -1 when the server sends no length, and notifyProgress then reports -1
                // percent.
                final long total = connection.getContentLength();
                // Creates the target folder and any parents; when that fails, the FileOutputStream
                // below throws and the failure is mapped like any other.
                file.getParentFile().mkdirs();
                byte[] buffer = new byte[8192];
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
                {
                    for (int n; (n = in.read(buffer)) != -1; )
                    {
                        out.write(buffer, 0, n);
                        done += n;
                        // Posts once per buffer read, so a large file sends many progress
                        // messages.
                        notifyProgress(handler, done, total);
                    }
                }
            }
            catch (ReadException e)
            {
                // Rethrown as is, so the status error above is not wrapped a second time by the
                // catch below.
                throw e;
            }
            catch (Exception e)
            {
                // Every other failure, checked or unchecked, leaves as one of the layer's
                // IOException types, which is the only kind start catches.
                throw HttpRequest.toHttpException(e, phase);
            }
        }

        private void notifyProgress(Handler handler, final long done, final long total)
        {
            if (listener == null)
                return;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Example: done 4096 of total 8192 gives 4096*100/8192 = 50. Multiplying
                    // before dividing keeps whole-percent precision, and long arithmetic keeps
                    // done*100 from overflowing an int.
                    listener.onProgress(total > 0 ? (int) (done * 100 / total) : -1, done, total);
                }
            });
        }
    }
}
