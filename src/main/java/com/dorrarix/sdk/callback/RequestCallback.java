package com.dorrarix.sdk.callback;

import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dorrarix.sdk.request.BaseRequest;

/**
 * action callback interface
 *
 */
public interface RequestCallback<T extends BaseBean> extends StatusCallback
{

    /**
     * the http response is switched to T
     *
     * @param statusCode            http status code
     * @param headers               http headers
     * @param bean converted object
     */
    void onSuccess(int statusCode, Headers headers, T bean);

    /**
     * bind the request to the callback
     *
     * @param request action request
     */
    <V extends BaseRequest> void bindRequest(V request);
}
