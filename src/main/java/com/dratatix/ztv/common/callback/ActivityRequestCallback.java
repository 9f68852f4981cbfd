/*
 * Base for request callbacks that report failures through an activity's dialogs and recover from
 * session errors. Subclasses supply the activity, and when getActivity returns null every dialog
 * step is skipped. State codes 1017 and -1 rerun the app init and then re-execute the bound
 * request. Other API errors open dialog fragment 22 with the message. Exceptions and plain-text
 * replies show a connection dialog whose server choice switches host and retries the same request.
 */
package com.dratatix.ztv.common.callback;

import android.os.Bundle;

import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.dialog.ConnectionErrorDialog;
import com.dratatix.ztv.common.dialog.DialogFragmentFactory;

import org.json.JSONObject;

public abstract class ActivityRequestCallback<T extends BaseBean> extends RequestCallback<T> {

    public abstract BaseActivity getActivity();

    /**
     * When true, onPrepare shows dialog fragment 1 and onFinish dismisses it; both steps need a
     * non-null activity.
     */
    protected boolean showDialog;

    public ActivityRequestCallback(boolean showDialog) {
        this.errorStringRes = -1;
        this.showDialog = showDialog;
    }

    @Override
    public void onApiError(int resultCode, int stateCode, Headers httpResponse, String errorMessage) {
        // This branch needs no activity, so subclasses whose getActivity returns null still
        // recover from these two codes.
        if (stateCode == 1017
                || stateCode == -1) {
            // Run the app init request again, then repeat the request bound to it
            AppInitCallback requestCallback = new AppInitCallback(false) {
                @Override
                public void onJsonSuccess(int status, Headers httpResponse, JSONObject json) {
                    super.onJsonSuccess(status, httpResponse, json);
                    // This is the request bound to this callback, not the init request. If nothing
                    // was bound, or an init was (this one has just run it), only init runs.
                    if (ActivityRequestCallback.this.request != null && !(ActivityRequestCallback.this instanceof AppInitCallback)) {
                        ActivityRequestCallback.this.request.execute();
                    }
                }
            };
            // One object serves as both arguments. Its own getActivity returns null, so the init
            // run shows no dialogs of its own.
            StreamHelper.init(requestCallback, requestCallback);
        } else {
            if (getActivity() != null) {
                Bundle b = new Bundle();
                b.putString("data", errorMessage);
                getActivity().showDialogFragment(22, b);
            }
        }
    }

    @Override
    public void onEnd() {
        super.onEnd();
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onException(Throwable e) {
        super.onException(e);
        // super runs first because it sets errorStringRes from the exception type, and the lookup
        // below reads that value.
        if (getActivity() != null) {
            showErrorDialog(getActivity(), getActivity().getString(errorStringRes));
        }
    }

    @Override
    public void onTextSuccess(int status, Headers httpResponse, String text) {
        if (getActivity() != null) {
            // A text body instead of parsed data counts as a server error. The HTTP status is
            // formatted into the message, so status 502 fills the placeholder with "502".
            showErrorDialog(getActivity(), String.format(getActivity().getString(R.string.server_error), String.valueOf(status)));
        }
    }

    protected void showErrorDialog(final BaseActivity activity, final String errorMessage) {
        // Posting to the UI thread lets this be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConnectionErrorDialog dialog = new ConnectionErrorDialog(activity, R.style.MyDialog);
                dialog.setTitle(R.string.connect_failed_title);
                dialog.setMessage(errorMessage);
                // Back presses and outside touches cannot close it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setListener(new ConnectionErrorDialog.OnServerSelectedListener() {
                    @Override
                    public void onServerSelected() {
                        if (request != null) {
                            // Switching host before execute sends the retry to another server.
                            // With no bound request, the choice does nothing.
                            request.switchHost();
                            request.execute();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onFinish() {
        if (getActivity() != null && showDialog) {
            DialogFragmentFactory.dismissDialog(getActivity(), 1);
        }
    }

    @Override
    public void onPrepare() {
        if (getActivity() != null && showDialog) {
            getActivity().showDialogFragment(1, null);
        }
    }

    @Override
    public void notifyFinished() {
        super.notifyFinished();
    }

    @Override
    public void onJsonSuccess(int status, Headers httpResponse, JSONObject json) {
    }

    /**
     * Results are not served from cache here; AppInitCallback and some other subclasses turn this
     * back on.
     */
    @Override
    public boolean shouldUseCache() {
        return false;
    }

}
