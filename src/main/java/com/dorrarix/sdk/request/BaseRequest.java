/*
 * Wraps one HTTP call that returns JSON, turns the answer into a typed bean, and reports each
 * stage to a RequestCallback. Subclasses create the bean in initBean and fill it in parseBody, and
 * handleJson reads error_code and message first, calling parseBody only when error_code is 0.
 * execute picks runSync or startAsync according to the callback's isSync. loadCached and
 * loadCachedWithTtl first try the disk cache and fall back to execute on a miss or on unreadable
 * cached text. When a cacheKey is set, successful bodies are stored under it, so later cache loads
 * can find them; cancel stops a call, and release also drops the callback, bean, cache and
 * request.
 */
package com.dorrarix.sdk.request;

import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.cache.DiskCache;
import com.dorrarix.sdk.callback.RequestCallback;
import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.network.http.ProgressListener;
import com.dorrarix.sdk.network.http.RequestHandle;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.network.http.rest.HttpRequest;
import com.dorrarix.sdk.network.http.rest.RequestOptions;
import com.dorrarix.sdk.network.http.rest.Response;
import com.dorrarix.sdk.network.http.rest.ResponseCallback;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.LocaleUtils;
import com.dorrarix.sdk.utils.Logger;
import com.dorrarix.sdk.utils.TaskRunner;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest<T extends BaseBean>
{
    protected final UploadRequestBuilder params;
    protected final String tag;
    protected DiskCache diskCache;
    protected RequestCallback<T> callback;
    protected T bean;
    protected String url;
    protected HttpRequest.RequestTask request;
    private RequestHandle task;
    private Response<JSONObject, String> result;
    private boolean cancelled;
    private String cacheKey;

    public BaseRequest(final String url, final String tag, UploadRequestBuilder params, RequestCallback<T> callback)
    {
        // initBean runs before url, tag, params and callback are assigned, so a subclass's
        // initBean sees them still null and should only create the bean.
        initBean();
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.callback = callback;
        diskCache = new DiskCache(DorraRixCore.getContext());

        //配置进度回调
        params.setProgressListener(new ProgressListener<UploadRequestBuilder>()
        {
            @Override
            public void onProgress(UploadRequestBuilder data, int progress)
            {
                // Reads the callback field once when progress arrives, not the argument captured
                // at construction; after release() there is none to tell.
                RequestCallback<T> callback = BaseRequest.this.callback;
                if (callback != null)
                    callback.onProgress(progress);
            }
        });

        // params and callback must be non-null: the progress listener is set on params above, and
        // bindRequest is called on callback here.
        request = Downloader.request(url).setTag(tag).setOptions(new RequestOptions()).setParams(params);
        callback.bindRequest(this);
    }

    public void switchHost()
    {
        Uri originUrl = Uri.parse(url);
        Uri dnsUrl = Uri.parse(DorraRixCore.getDnsUrl());
        final String domain = originUrl.getHost();
        final String dnsDomain = dnsUrl.getHost();
        if (domain != null && dnsDomain != null)
            url = url.replace(domain, dnsDomain);
        // The old request was built from the old URL, so it is rebuilt here with the same tag and
        // params; switchHost must run before execute for the new host to be used.
        request = Downloader.request(url).setTag(tag).setOptions(new RequestOptions()).setParams(params);

    }

    protected abstract void initBean();

    protected abstract void parseBody(JSONObject json);

    /**
     * Used for cached text, where there is no live response. Status 200 and null headers are
     * reported, and a cached error_code other than 0 goes to onApiError as in onResponse. Malformed
     * text throws JSONException before any callback runs.
     */
    protected void handleResponse(String result) throws JSONException
    {
        JSONObject json = new JSONObject(result);
        handleJson(json);
        if (bean.getErrorCode() == 0)
        {
            callback.onSuccess(200, null, bean);
            callback.onJsonSuccess(200, null, json);
        }
        else
            callback.onApiError(200, bean.getErrorCode(), null, bean.getMessage());
    }

    protected void handleJson(JSONObject json)
    {
        // A body without error_code counts as success (0), and one without message gets "", so
        // parseBody runs on any JSON that lacks an error_code key.
        bean.setErrorCode(json.optInt("error_code", 0));
        bean.setMessage(json.optString("message", ""));
        if (bean.getErrorCode() == 0)
            parseBody(json);
        else
            Log.d("ApiError:", bean.getMessage());
    }

    protected void setBean(T bean)
    {
        this.bean = bean;
    }

    public String getCacheKey()
    {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    /**
     * On HTTP success, the JSON goes to onSuccess or onApiError depending on error_code. Otherwise
     * the failure body goes to onTextSuccess. Exceptions thrown here, including by callbacks, are
     * printed and handed to onException, not rethrown.
     */
    public void onResponse(Response<JSONObject, String> response)
    {
        try
        {
            if (response.isSuccessful())
            {
                // Successful HTTP bodies are cached before their error_code is checked, so a body
                // carrying an API error is stored as well and later replayed by handleResponse as
                // onApiError.
                if (getCacheKey() != null)
                    diskCache.put(getCacheKey(), response.getSuccess().toString());
                handleJson(response.getSuccess());
                if (bean.getErrorCode() == 0)
                {
                    // onSuccess receives the parsed bean first, then onJsonSuccess receives the
                    // raw JSON, both with the same status code and headers.
                    callback.onSuccess(response.getCode(), response.getHeaders(), bean);
                    callback.onJsonSuccess(response.getCode(), response.getHeaders(), response.getSuccess());
                }
                else
                    callback.onApiError(response.getCode(), bean.getErrorCode(), response.getHeaders(), bean.getMessage());
            }
            else
                callback.onTextSuccess(response.getCode(), response.getHeaders(), response.getFailure());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (callback != null)
                callback.onException(e);
        }
    }

    public void startAsync()
    {
        // onPrepare runs before the call is queued; onStart comes later from the transport
        // callback.
        callback.onPrepare();
        task = request.enqueue(new ResponseCallback<JSONObject>()
        {
            @Override
            public Type getSuccessType()
            {
                return super.getSuccessType();
            }

            @Override
            public Type getFailureType()
            {
                return super.getFailureType();
            }

            @Override
            public void onStart()
            {
                super.onStart();
                Logger.log(self().getClass().getSimpleName(), "Async Request", "onStart");
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onException(Exception e)
            {
                super.onException(e);
                Logger.log(self().getClass().getSimpleName(), "Async Request", "onException");
                if (callback != null)
                    callback.onException(e);
            }

            @Override
            public void onCancel()
            {
                super.onCancel();
                Logger.log(self().getClass().getSimpleName(), "Async Request", "onCancel");
                if (callback != null)
                    callback.onCancel();
            }

            @Override
            public void onEnd()
            {
                super.onEnd();
                Logger.log(self().getClass().getSimpleName(), "Async Request", "onEnd");
                if (callback != null)
                {
                    // As in runSync's finally block, onFinish comes before onEnd; these handlers
                    // check callback for null because release may have cleared it.
                    callback.onFinish();
                    callback.onEnd();
                }
            }

            @Override
            public boolean shouldUseCache()
            {
                return callback.shouldUseCache();
            }

            @Override
            public void onResponse(Response<JSONObject, String> result)
            {
                Logger.log(self().getClass().getSimpleName(), "Async Request", "onResponse");
                // Hands the result to the outer onResponse, which handles the JSON and the
                // caching.
                BaseRequest.this.onResponse(result);
            }
        });
    }

    public void runSync()
    {
        // Resets the flag so a cancel from an earlier run does not suppress this one.
        cancelled = false;
        try
        {
            Logger.log(self().getClass().getSimpleName(), "Sync Request", "onStart");
            callback.onPrepare();
            callback.onStart();
            result = request.execute(JSONObject.class, String.class);
            // cancel() sets cancelled only while result is non-null. A cancelled run delivers no
            // response.
            if (cancelled)
            {
                Logger.log(self().getClass().getSimpleName(), "Sync Request", "onCancel");
                callback.onCancel();
                return;
            }
            Logger.log(self().getClass().getSimpleName(), "Sync Request", "onResponse");
            onResponse(result);
        }
        catch (Exception e)
        {
            Logger.log(self().getClass().getSimpleName(), "Sync Request", "onException");
            callback.onException(e);
        }
        finally
        {
            Logger.log(self().getClass().getSimpleName(), "Sync Request", "onEnd");
            // Runs on every path, including cancel and exception, so every sync run closes with
            // onFinish and then onEnd.
            callback.onFinish();
            callback.onEnd();
        }
    }

    public void execute()
    {
        if (callback.isSync())
            runSync();
        else
            startAsync();
    }

    public void loadCached(String cacheKey, boolean autoExpire)
    {
        // With autoExpire true, a one-hour ttl (3,600,000 ms) goes to DiskCache.get; with false,
        // -1L is passed instead.
        loadCachedWithTtl(cacheKey, autoExpire ? DateUtils.HOUR_IN_MILLIS : -1L);
    }

    public void loadCachedWithTtl(String originKey, final long ttl)
    {
        // The key carries the locale's language, e.g. "channels" under an English locale becomes
        // "channels_en", so each language is cached separately; onResponse stores fresh bodies
        // under this same key when execute runs.
        setCacheKey(originKey + "_" + LocaleUtils.getLocale(ApplicationUtil.getContext()).getLanguage());
        TaskRunner.runInBackground(new TaskRunner.BackgroundTask()
        {
            @Override
            public void onSuccess(Object data)
            {
                handleCache((String) data);
            }

            @Override
            public Object doInBackground()
            {
                DiskCache diskCache = new DiskCache(DorraRixCore.getContext());
                String cache = diskCache.get(getCacheKey(), ttl);
                // A cache miss returns null, which handleCache turns into a network execute.
                if (cache == null)
                    return null;
                // When the callback wants the cache, the cached text is parsed and delivered right
                // here and the marker "down" is returned so handleCache does nothing more; if
                // parsing fails, null is returned and the request falls back to the network.
                // Otherwise the raw text is returned and parsed in handleCache.
                if (callback.shouldUseCache())
                {
                    try
                    {
                        Logger.log(self().getClass().getSimpleName(), "CACHE", "Hit cache at", getCacheKey());
                        handleResponse(cache);
                        return "down";
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }
                else
                    return cache;
            }

            @Override
            public void onFailure(Throwable t)
            {
                super.onFailure(t);
                // Any failure of the background task also falls back to the network.
                execute();
            }

            public void handleCache(String cache)
            {
                if (cache == null)
                    execute();
                else
                {
                    // "down" means doInBackground already delivered the cache; skipping it
                    // prevents a second round of callbacks.
                    if (!TextUtils.equals(cache, "down"))
                        try
                        {
                            Logger.log(self().getClass().getSimpleName(), "CACHE", "Hit cache at", getCacheKey());
                            handleResponse(cache);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // Cached text that fails to parse falls back to a fresh request.
                            execute();
                        }
                }
            }
        });
    }

    public void cancel()
    {
        // task is set only by startAsync, and result only by a sync run after request.execute
        // returns, so the two branches cover the two modes.
        if (task != null)
        {
            task.cancel();
            task = null;
        }
        if (result != null)
        {
            cancelled = true;
            result = null;
        }
    }

    public void release()
    {
        // cancel runs first, while task and result are still set; after that the request holds no
        // callback, bean, cache or HTTP request.
        cancel();
        bean = null;
        diskCache = null;
        callback = null;
        request = null;
    }

    private BaseRequest<T> self()
    {
        // Lets the anonymous callbacks log the concrete subclass name, such as StreamRequest,
        // where this would name the anonymous class.
        return this;
    }
}
