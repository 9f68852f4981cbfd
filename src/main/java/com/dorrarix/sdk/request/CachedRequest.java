package com.dorrarix.sdk.request;

import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.callback.RequestCallback;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;

import org.json.JSONObject;

/**
 * Request whose reply is read as JSON by the callback (onJsonSuccess); the bean only carries the
 * error code and message. execute(key, ttl) answers from the disk cache within the time to live.
 */
public class CachedRequest extends BaseRequest<BaseBean>
{
    public CachedRequest(String url, String tag, UploadRequestBuilder params, RequestCallback<BaseBean> callback)
    {
        super(url, tag, params, callback);
    }

    @Override
    protected void initBean()
    {
        setBean(new BaseBean());
    }

    @Override
    protected void parseBody(JSONObject json)
    {
    }

    public void execute(String cacheKey, long ttl)
    {
        loadCachedWithTtl(cacheKey, ttl);
    }
}
