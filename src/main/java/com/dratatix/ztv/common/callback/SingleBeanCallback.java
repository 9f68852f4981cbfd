/*
 * Forwards setting-request results to a BeanListener, which also supplies the activity used for
 * the inherited dialogs. Each handler runs the parent's dialog or retry logic first and then
 * notifies the listener. setCallback must be called before the request runs, because the notifying
 * handlers read callback without a null check.
 */
package com.dratatix.ztv.common.callback;

import com.dorrarix.sdk.bean.SettingBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dratatix.ztv.BaseActivity;

public class SingleBeanCallback extends ActivityRequestCallback<SettingBean> {
    private BeanListener callback;

    public SingleBeanCallback(boolean showDialog) {
        super(showDialog);
    }

    @Override
    public BaseActivity getActivity() {
        if (callback != null) {
            return callback.getActivity();
        }
        return null;
    }

    public void setCallback(BeanListener callback) {
        this.callback = callback;
    }

    @Override
    public void onApiError(int resultCode, int stateCode, Headers httpResponse, String errorMessage) {
        super.onApiError(resultCode, stateCode, httpResponse, errorMessage);
        // State 0 counts as success with no bean. Any other code reaches onError, including 1017
        // and -1, which also start a re-init.
        if (stateCode != 0) {
            callback.onError(stateCode, errorMessage, null);
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onException(Throwable e) {
        super.onException(e);
    }

    @Override
    public void onTextSuccess(int status, Headers httpResponse, String text) {
        super.onTextSuccess(status, httpResponse, text);
        // When an activity exists, the parent has already shown a server-error dialog, and the
        // listener is still told of success with a null bean.
        callback.onSuccess(null);
    }

    @Override
    public void onSuccess(int status, Headers httpResponse, SettingBean bean) {
        super.onSuccess(status, httpResponse, bean);
        callback.onSuccess(bean);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Cancellation reaches the listener as error code -9999 with no message.
        callback.onError(-9999, null, null);
    }

    public interface BeanListener {
        BaseActivity getActivity();
        void onError(int errorCode, String message, String rawData);
        void onSuccess(SettingBean bean);
    }
}
