/*
 * Test helper that builds one ApiServer, points DorraRixCore at it and waits on asynchronous
 * results. start keeps the server in a static field, sets the ztv.api.0 and ztv.domain system
 * properties from its domain, and then runs DorraRixCore.init on the Robolectric application.
 * await polls a condition while idling the main looper. Recorder is a RequestCallback that stores
 * what each callback hands it and sets ended in onEnd. Tests call start, hand a Recorder to a
 * request, and then call Recorder.await until that request has ended.
 */
package com.dorrarix.sdk;

import android.os.Looper;

import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dratatix.ztv.common.callback.RequestCallback;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in API server once per class loader, points the SDK's settings at it and
 * starts the SDK on the test's application.
 */
public final class ApiStandIn
{
    /**
     * Shared by every start call in this class loader; it is created once and never stopped or
     * reset here.
     */
    private static ApiServer server;

    public static synchronized ApiServer start() throws Exception
    {
        // Only the first call builds the server, but every call sets the properties again and
        // reruns init, so properties cleared by another test are restored.
        if (server == null)
            server = new ApiServer(0, "ztv.test").start();
        System.setProperty("ztv.api.0", "https://api2." + server.getDomain() + "/api");
        System.setProperty("ztv.domain", server.getDomain());
        // init runs after the properties are set, so the core picks up these addresses.
        DorraRixCore.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * Runs the main looper until condition holds, for at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so a condition that is already true returns
        // at once.
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the tasks queued on the main looper, so work posted there can make the
            // condition true; the short sleep gives other threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Keeps what a request hands its callback.
     */
    public static class Recorder<T extends BaseBean> extends RequestCallback<T>
    {
        public T bean;
        public JSONObject json;
        public int apiError, textStatus;
        public String message;
        public Throwable exception;
        public boolean cancelled, ended;

        @Override
        public void onSuccess(int status, Headers headers, T bean)
        {
            this.bean = bean;
        }

        @Override
        public void onJsonSuccess(int status, Headers headers, JSONObject json)
        {
            this.json = json;
        }

        @Override
        public void onApiError(int status, int code, Headers headers, String message)
        {
            apiError = code;
            this.message = message;
        }

        @Override
        public void onTextSuccess(int status, Headers headers, String text)
        {
            // onTextSuccess shares the message field with onApiError, and textStatus keeps the
            // HTTP status, for example 404 for a missing file.
            textStatus = status;
            message = text;
        }

        @Override
        public void onException(Throwable e)
        {
            // The inherited handler still runs, and tests read errorStringRes after an exception.
            super.onException(e);
            exception = e;
        }

        @Override
        public void onCancel()
        {
            cancelled = true;
        }

        @Override
        public void onEnd()
        {
            ended = true;
        }

        /**
         * Exposes the errorStringRes field inherited from RequestCallback.
         */
        public int errorStringRes()
        {
            return errorStringRes;
        }

        /**
         * Waits only on ended, so it returns after onEnd whatever the outcome; a request that
         * never ends fails the ten-second limit. Returning this allows chains such as
         * callback.await().bean.
         */
        public Recorder<T> await() throws Exception
        {
            ApiStandIn.await(new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    return ended;
                }
            });
            return this;
        }
    }
}
