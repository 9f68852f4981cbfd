package com.dratatix.ztv.common.callback;

import com.dorrarix.sdk.bean.ChannelListBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dratatix.ztv.BaseActivity;

/**
 * getActivity always returns null here, so the inherited dialogs never appear. A failure still
 * reaches the listener, as error 1 with its message.
 */
public class ChannelListCallback extends ActivityRequestCallback<ChannelListBean> {
    private ResultListener callback;

    public ChannelListCallback(boolean showDialog) {
        super(showDialog);
    }

    @Override
    public BaseActivity getActivity() {
        return null;
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onException(Throwable e) {
        super.onException(e);
        e.printStackTrace();
        // The message is read through the application, so it comes with or without an activity.
        callback.onResult(null, 1, ApplicationUtil.getContext().getString(errorStringRes));
    }

    @Override
    public void onApiError(int resultCode, int stateCode, Headers httpResponse, String errorMessage) {
        // The listener is used without a null check, so setCallback must run before the request.
        callback.onResult(null, stateCode, errorMessage);
    }

    @Override
    public void onTextSuccess(int status, Headers httpResponse, String text) {
        // Error code 1 marks a text reply. Null text is passed on as "".
        callback.onResult(null, 1, text == null ? "" : text);
    }

    @Override
    public void onSuccess(int status, Headers httpResponse, ChannelListBean bean) {
        // Error code 0 means success.
        callback.onResult(bean, 0, null);
    }

    @Override
    public boolean shouldUseCache() {
        return true;
    }

    public interface ResultListener {
        void onResult(ChannelListBean bean, int errorCode, String errorMessage);
    }
}
