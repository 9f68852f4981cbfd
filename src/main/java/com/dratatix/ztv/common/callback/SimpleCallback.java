/*
 * Callback for requests whose result body is not used. getActivity returns null, so the inherited
 * dialogs never show, but API state codes 1017 and -1 still rerun init and retry the bound
 * request. Its other overrides just pass through to the parent.
 */
package com.dratatix.ztv.common.callback;

import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dratatix.ztv.BaseActivity;

import org.json.JSONObject;

public class SimpleCallback extends ActivityRequestCallback<BaseBean> {
    public SimpleCallback(boolean showDialog) {
        super(showDialog);
    }

    @Override
    public BaseActivity getActivity() {
        return null;
    }

    @Override
    public void onException(Throwable e) {
        super.onException(e);
        e.printStackTrace();
    }

    @Override
    public void onApiError(int resultCode, int stateCode, Headers httpResponse, String errorMessage) {
        super.onApiError(resultCode, stateCode, httpResponse, errorMessage);
    }

    @Override
    public void onTextSuccess(int status, Headers httpResponse, String text) {
        super.onTextSuccess(status, httpResponse, text);
    }

    @Override
    public void onJsonSuccess(int status, Headers httpResponse, JSONObject json) {
        super.onJsonSuccess(status, httpResponse, json);
    }
}
