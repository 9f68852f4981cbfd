/*
 * Sends a card ID license request and routes the reply to the attached LicensePresenter. A JSON
 * reply reaches onMessage, while an API error or a plain-text reply reaches onFailure. Only the
 * latest callback is kept, so cancelPending can mark it finished and drop it.
 */
package com.dratatix.ztv.modules.order.model;

import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dratatix.ztv.common.callback.RequestCallback;
import com.dratatix.ztv.common.presenter.PresenterHolder;
import com.dratatix.ztv.modules.order.presenter.LicensePresenter;

import org.json.JSONObject;

public class OrderModelImpl extends PresenterHolder<LicensePresenter> {

    /**
     * Callback of the most recent requestLicense call; each call replaces it, and cancelPending
     * sets it back to null.
     */
    private RequestCallback<BaseBean> callback;

    @Override
    public void cancelPending() {
        super.cancelPending();
        // The null check covers a cancel before any request has been made, or a second cancel in a
        // row.
        if(callback != null){
            callback.notifyFinished();
            callback = null;
        }
    }

    public void requestLicense(String cardId) {
        callback = new RequestCallback<BaseBean>() {
            @Override
            public void onException(Throwable t) {
                super.onException(t);
            }

            @Override
            public void onApiError(int statusCode, int code, Headers requestInfo, String msg) {
                super.onApiError(statusCode, code, requestInfo, msg);
                // The presenter may be absent, so every reply branch checks it before reporting.
                if (presenter != null) {
                    presenter.onFailure(msg, code);
                }
            }

            @Override
            public void onTextSuccess(int statusCode, Headers requestInfo, String content) {
                super.onTextSuccess(statusCode, requestInfo, content);
                // A text body instead of JSON is reported as a failure, with the body as the
                // message and the HTTP status as the code.
                if (presenter != null) {
                    presenter.onFailure(content, statusCode);
                }
            }

            @Override
            public void onJsonSuccess(int statusCode, Headers requestInfo, JSONObject result) {
                super.onJsonSuccess(statusCode, requestInfo, result);
                if (presenter != null) {
                    // A missing "message" key yields an empty string rather than null.
                    presenter.onMessage(result.optString("message", ""));

                }
            }
        };
        StreamHelper.request(callback, cardId);
    }

    @Override
    public String getCancelTag() {
        return "OrderModelImpl";
    }
}
