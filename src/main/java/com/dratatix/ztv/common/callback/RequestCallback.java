/*
 * Default implementation of the SDK request callback, where every hook is a no-op except three.
 * bindRequest keeps the request so subclasses can re-execute it. onException turns the exception
 * type into a message string resource in errorStringRes, for subclasses to read after calling
 * super. onEnd and onCancel both lead to the notifyFinished hook, and subclasses override only the
 * hooks they need.
 */
package com.dratatix.ztv.common.callback;

import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dorrarix.sdk.net.http.exception.ConnectException;
import com.dorrarix.sdk.net.http.exception.HostException;
import com.dorrarix.sdk.net.http.exception.NetworkException;
import com.dorrarix.sdk.net.http.exception.ParseException;
import com.dorrarix.sdk.net.http.exception.ReadException;
import com.dorrarix.sdk.net.http.exception.SslException;
import com.dorrarix.sdk.net.http.exception.UrlException;
import com.dorrarix.sdk.net.http.exception.WriteException;
import com.dorrarix.sdk.request.BaseRequest;
import com.dratatix.ztv.R;

import org.json.JSONObject;

public class RequestCallback<T extends BaseBean> implements com.dorrarix.sdk.callback.RequestCallback<T> {
    /**
     * Null until bindRequest runs; subclasses test it before retrying.
     */
    protected BaseRequest request;
    /**
     * -1 means no message has been chosen yet; only onException sets a real resource id.
     */
    protected int errorStringRes = -1;

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onApiError(int resultCode, int stateCode, Headers httpResponse, String errorMessage) {

    }

    @Override
    public void onSuccess(int status, Headers httpResponse, T bean) {

    }

    @Override
    public void onException(Throwable e) {
        e.printStackTrace();
        // Checks run in order and the first match wins, so an exception matching several types
        // gets the earliest one's message. Anything unmatched gets the generic failure text.
        if (e instanceof NetworkException) {
            errorStringRes = R.string.connect_network_error_content;
        } else if (e instanceof UrlException) {
            errorStringRes = R.string.connect_url_error_content;
        } else if (e instanceof HostException) {
            errorStringRes = R.string.connect_host_error_content;
        } else if (e instanceof ConnectException) {
            errorStringRes = R.string.connect_connect_error_content;
        } else if (e instanceof WriteException) {
            errorStringRes = R.string.connect_write_error_content;
        } else if (e instanceof ReadException) {
            errorStringRes = R.string.connect_read_error_content;
        } else if (e instanceof ParseException) {
            errorStringRes = R.string.connect_parse_error_content;
        } else if (e instanceof SslException) {
            errorStringRes = R.string.connect_ssl_error_content;
        } else {
            errorStringRes = R.string.connect_failed_content;
        }
    }

    @Override
    public void onTextSuccess(int status, Headers httpResponse, String text) {
    }

    @Override
    public void onJsonSuccess(int status, Headers httpResponse, JSONObject json) {

    }

    @Override
    public void onEnd() {
        // End and cancel share notifyFinished, so one override covers both ways a request stops.
        notifyFinished();
    }

    @Override
    public void onCancel() {
        notifyFinished();
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean isSync() {
        return false;
    }

    @Override
    public boolean shouldUseCache() {
        return false;
    }

    @Override
    public <V extends BaseRequest> void bindRequest(V request) {
        this.request = request;
    }

    public void notifyFinished() {

    }
}
