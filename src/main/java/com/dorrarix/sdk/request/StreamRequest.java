/*
 * Loads stream settings into a SettingBean: parseBody copies the stream id, protocol, video flag
 * and package ids, and turns a non-null "stream" value into a stream through
 * DorraRixCore.parseStream.
 */
package com.dorrarix.sdk.request;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.bean.SettingBean;
import com.dorrarix.sdk.callback.RequestCallback;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.utils.Logger;

import org.json.JSONObject;

public class StreamRequest extends BaseRequest<SettingBean>
{

    public StreamRequest(String url, String tag, UploadRequestBuilder params, RequestCallback<SettingBean> callback)
    {
        super(url, tag, params, callback);
    }

    @Override
    protected void initBean()
    {
        bean = new SettingBean();
        setBean(bean);
    }

    @Override
    protected void parseBody(JSONObject json)
    {
        // Missing keys fall back to the defaults given. Any exception is logged and swallowed, so
        // fields set before it keep their values and the request still reports success.
        try
        {
            bean.setStreamId(json.optString("st_id", ""));
            bean.setStreamProtocol(json.optInt("stream_protocol", 0));
            bean.setVideo(json.optBoolean("is_video", false));
            bean.setPackageIds(json.optString("packages_ids", null));
            if (!json.isNull("stream"))
            {
                String stream = json.optString("stream", ServerUrls.getTestVideoUrl());
                bean.setStream(DorraRixCore.parseStream(stream));
            }
        }
        catch (Exception e)
        {
            Logger.debug("handle", "no profile");
        }
    }
}
