/*
 * Runs HTTP requests over HttpURLConnection, either blocking through execute or on EXECUTOR
 * through enqueue. Each request registers a Call in the shared running list until it ends, and
 * cancelByTag walks that list. perform opens the connection, writes the body for a POST, then
 * reads and converts the reply, tracking the phase so toHttpException can turn any failure into
 * one of the layer's exception types. For queued requests, Call.finish and Call.cancel race on one
 * flag, so the callback gets a single outcome, posted to the queuing thread's looper after
 * onStart.
 */
package com.dorrarix.sdk.network.http.rest;

import android.os.Handler;
import android.os.Looper;

import com.dorrarix.sdk.net.http.callback.JsonConverter;
import com.dorrarix.sdk.net.http.callback.cache.CacheMode;
import com.dorrarix.sdk.net.http.exception.ConnectException;
import com.dorrarix.sdk.net.http.exception.HostException;
import com.dorrarix.sdk.net.http.exception.NetworkException;
import com.dorrarix.sdk.net.http.exception.ParseException;
import com.dorrarix.sdk.net.http.exception.ReadException;
import com.dorrarix.sdk.net.http.exception.SslException;
import com.dorrarix.sdk.net.http.exception.UrlException;
import com.dorrarix.sdk.net.http.exception.WriteException;
import com.dorrarix.sdk.network.http.Headers;
import com.dorrarix.sdk.network.http.RequestHandle;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

/**
 * HTTP over HttpURLConnection. Every running request is kept in one registry, so a tag set on any
 * request can be cancelled through Downloader.cancelByTag.
 */
public class HttpRequest
{
    /**
     * Phases of a transfer, passed to toHttpException to pick the exception type when a failure
     * has no more specific cause.
     */
    public static final int CONNECT = 0, WRITE = 1, READ = 2;
    /**
     * A cached pool, so each queued request or download gets an idle or new thread and none waits
     * behind another.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Guarded by its own monitor; every access below synchronizes on it.
     */
    private static final List<Call> running = new ArrayList<>();

    public static void cancelByTag(Object tag)
    {
        // Matches are copied under the lock and cancelled outside it, because cancel removes the
        // call from running, which would break the iteration, and disconnect may block.
        List<Call> calls = new ArrayList<>();
        synchronized (running)
        {
            for (Call call : running)
                if (tag != null && tag.equals(call.tag))
                    calls.add(call);
        }
        for (Call call : calls)
            call.cancel();
    }

    /**
     * The handler that callbacks run on: the calling thread's looper, or the main looper for a
     * thread without one.
     */
    public static Handler callbackHandler()
    {
        // Looper.myLooper is null on plain worker threads, so callbacks for such callers go to the
        // main thread.
        return new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    /**
     * Maps a transport failure in the given phase to the layer's exception types.
     */
    public static IOException toHttpException(Exception e, int phase)
    {
        // Specific causes are tested before the phase, so a JSONException while reading becomes
        // ParseException, not ReadException. An IllegalArgumentException from any step is reported
        // as UrlException.
        if (e instanceof MalformedURLException || e instanceof IllegalArgumentException)
            return new UrlException(e);
        if (e instanceof UnknownHostException)
            return new HostException(e);
        if (e instanceof SSLException)
            return new SslException(e);
        // A timeout counts as a connect failure only in CONNECT. With phase READ a
        // SocketTimeoutException falls through to ReadException, and with WRITE to WriteException.
        if (e instanceof java.net.ConnectException || e instanceof NoRouteToHostException
                || (e instanceof SocketTimeoutException && phase == CONNECT))
            return new ConnectException(e);
        if (e instanceof JSONException)
            return new ParseException(e);
        if (phase == WRITE)
            return new WriteException(e);
        if (phase == READ)
            return new ReadException(e);
        // Reached only for phase CONNECT with a cause that none of the tests above matched.
        return new NetworkException(e);
    }

    public static String readText(InputStream in) throws IOException
    {
        // A null stream, which getErrorStream returns when there is no error body, reads as empty
        // text.
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try
        {
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        }
        finally
        {
            // The stream is closed even when a read fails.
            in.close();
        }
        // Bytes are collected first and decoded once, so multibyte UTF-8 characters split across
        // buffers still decode correctly.
        return out.toString("UTF-8");
    }

    /**
     * One running request. Whichever comes first, its end or a cancel, decides what the callback
     * gets.
     */
    static class Call implements RequestHandle
    {
        final Object tag;
        final Handler handler;
        final ResponseCallback<Object> callback;
        /**
         * Set once by whichever of finish and cancel runs first; the other returns without
         * posting, so the callback never sees two outcomes.
         */
        final AtomicBoolean done = new AtomicBoolean();
        /**
         * Volatile, so cancel on another thread sees the connection that perform stored and can
         * disconnect it.
         */
        volatile HttpURLConnection connection;

        Call(Object tag, Handler handler, ResponseCallback<Object> callback)
        {
            this.tag = tag;
            this.handler = handler;
            this.callback = callback;
            synchronized (running)
            {
                // Registered at construction, before any work, so a request can be cancelled by
                // tag as soon as it exists.
                running.add(this);
            }
        }

        @Override
        public void cancel()
        {
            if (!done.compareAndSet(false, true))
                return;
            // Leaves the registry at once. Disconnecting then makes the worker's perform fail, and
            // its finish is ignored because done is already set.
            remove();
            HttpURLConnection c = connection;
            if (c != null)
                c.disconnect();
            // Blocking calls from execute have no callback and no handler, so nothing is posted
            // for them.
            if (callback != null)
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onCancel();
                        callback.onFinish();
                        callback.onEnd();
                    }
                });
        }

        void finish(final Response<Object, String> response, final Exception error)
        {
            if (!done.compareAndSet(false, true))
                return;
            remove();
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The two are exclusive: enqueue passes either an exception or a response,
                    // with null for the other.
                    if (error != null)
                        callback.onException(error);
                    else
                        callback.onResponse(response);
                    callback.onFinish();
                    callback.onEnd();
                }
            });
        }

        void remove()
        {
            synchronized (running)
            {
                running.remove(this);
            }
        }
    }

    /**
     * A request being built. It is a GET when made by Downloader.get or when it has no
     * parameters, with any parameters in the query; otherwise a POST of the parameters.
     */
    public static class RequestTask
    {
        private final String url;
        private final boolean get;
        private String tag;
        private RequestOptions options = new RequestOptions();
        private UploadRequestBuilder params = UploadRequestBuilder.newBuilder();

        public RequestTask(String url, boolean get)
        {
            this.url = url;
            this.get = get;
        }

        public RequestTask setTag(String tag)
        {
            this.tag = tag;
            return this;
        }

        /**
         * Replaces the whole options object, so timeouts, converter or cache mode set earlier on
         * this task are lost; call it first.
         */
        public RequestTask setOptions(RequestOptions options)
        {
            this.options = options;
            return this;
        }

        public RequestTask setParams(UploadRequestBuilder params)
        {
            this.params = params;
            return this;
        }

        /**
         * Writes into the current options object, which is the same object that was passed to
         * setOptions.
         */
        public RequestTask setConnectTimeout(int timeout, TimeUnit unit)
        {
            options.connectTimeout = (int) unit.toMillis(timeout);
            return this;
        }

        public RequestTask setReadTimeout(int timeout, TimeUnit unit)
        {
            options.readTimeout = (int) unit.toMillis(timeout);
            return this;
        }

        public RequestTask setConverter(JsonConverter converter)
        {
            options.converter = converter;
            return this;
        }

        public RequestTask cacheMode(CacheMode mode)
        {
            options.cacheMode = mode;
            return this;
        }

        /**
         * Blocking run. Transport failures are thrown as the layer's exception types.
         */
        @SuppressWarnings("unchecked")
        public <S, F> Response<S, F> execute(Class<S> successType, Class<F> failureType) throws IOException
        {
            Call call = new Call(tag, null, null);
            try
            {
                return (Response<S, F>) perform(call, successType, failureType, false, null);
            }
            finally
            {
                // Marks the call done so a cancel arriving after return does nothing, and drops it
                // from the registry whether perform returned or threw.
                call.done.set(true);
                call.remove();
            }
        }

        /**
         * Queued run on a worker thread; the callback runs on the calling thread's looper.
         */
        @SuppressWarnings("unchecked")
        public <S> RequestHandle enqueue(ResponseCallback<S> responseCallback)
        {
            final ResponseCallback<Object> callback = (ResponseCallback<Object>) responseCallback;
            final Call call = new Call(tag, callbackHandler(), callback);
            // onStart is posted before the work is queued, and finish or cancel posts later to the
            // same handler, so onStart always runs first.
            call.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onStart();
                }
            });
            EXECUTOR.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // perform gets call.handler, so upload progress is posted to the same
                        // looper as the callbacks.
                        call.finish((Response<Object, String>) perform(call, callback.getSuccessType(),
                                callback.getFailureType(), callback.shouldUseCache(), call.handler), null);
                    }
                    catch (IOException e)
                    {
                        // Only IOException can arrive here, since perform maps every Exception to
                        // one.
                        call.finish(null, e);
                    }
                }
            });
            return call;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private Response perform(Call call, Type successType, Type failureType, boolean useCache, Handler handler)
                throws IOException
        {
            int phase = CONNECT;
            try
            {
                // Only request(url) with parameters sends a POST; get(url), or any task without
                // parameters, sends a GET.
                boolean post = !get && !params.isEmpty();
                String target = url;
                if (!post && !params.isEmpty())
                    target += (url.contains("?") ? "&" : "?") + params.encodeFields();
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                // Stored before connecting, so a cancel from another thread can disconnect even a
                // pending connect.
                call.connection = connection;
                connection.setConnectTimeout(options.connectTimeout);
                connection.setReadTimeout(options.readTimeout);
                // cacheMode is null unless set, so a callback whose shouldUseCache returns true
                // may use the cache unless the mode is NETWORK. execute always passes false.
                connection.setUseCaches(useCache && options.cacheMode != CacheMode.NETWORK);
                if (post)
                {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", params.getContentType());
                }
                // The phase stays CONNECT through connect, so a timeout here is reported as
                // ConnectException.
                connection.connect();
                if (post)
                {
                    phase = WRITE;
                    try (OutputStream out = connection.getOutputStream())
                    {
                        params.writeTo(out, handler);
                    }
                }
                phase = READ;
                int code = connection.getResponseCode();
                // For status 400 and above the body comes from the error stream, because
                // getInputStream throws for those codes.
                String body = readText(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                Headers headers = new Headers(connection.getHeaderFields());
                // A 2xx body is converted to successType and any other to failureType; only the
                // matching slot is filled.
                if (code >= 200 && code < 300)
                    return new Response(code, headers, options.converter.convert(body, successType), null);
                return new Response(code, headers, null, options.converter.convert(body, failureType));
            }
            catch (Exception e)
            {
                // This also covers the conversion, so a body that is not valid JSON for a
                // JSONObject type surfaces as ParseException.
                throw toHttpException(e, phase);
            }
        }
    }
}
