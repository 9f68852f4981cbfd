/*
 * Fetches update information from the server as JSON and hands the outcome to the attached
 * AboutPresenterImpl. load starts the request. A successful response goes to onUpdateInfoLoaded,
 * while a failed response, a request exception or an exception thrown by that callback ends in
 * onLoadFailed. The request carries the tag from getCancelTag, so the presenter can cancel it by
 * tag before it starts a download.
 */
package com.dratatix.ztv.modules.about.model;

import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.net.http.callback.JsonConverter;
import com.dorrarix.sdk.network.http.rest.Response;
import com.dorrarix.sdk.network.http.rest.ResponseCallback;
import com.dorrarix.sdk.net.http.callback.cache.CacheMode;
import com.dratatix.ztv.common.presenter.PresenterHolder;
import com.dratatix.ztv.modules.about.presenter.AboutPresenterImpl;

import org.json.JSONObject;

public class AboutInfoRequest extends PresenterHolder<AboutPresenterImpl> {
    @Override
    public String getCancelTag() {
        // Downloader.cancelByTag in the presenter uses this same tag, so changing it here changes
        // what that cancel targets.
        return "aboutTag";
    }

    public void load() {
        requestUpdateInfo();
    }

    private void requestUpdateInfo() {
        // The JSON converter turns the reply body into the JSONObject that onResponse receives
        // through getSuccess.
        Downloader.request(ServerUrls.getUpdateUrl())
                .setTag(getCancelTag())
                .cacheMode(CacheMode.NETWORK)
                .setConverter(new JsonConverter())
                .enqueue(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResponse(Response<JSONObject, String> response) {
                        // The presenter field can be null, and then the response is dropped
                        // without any change to the view.
                        if (presenter == null) return;

                        // Errors thrown while handling a successful response are reported the same
                        // way as an unsuccessful one.
                        try {
                            if (response.isSuccessful()) {
                                presenter.onUpdateInfoLoaded(response.getSuccess());
                            } else {
                                presenter.onLoadFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.onLoadFailed();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        super.onException(e);
                        if (presenter == null) return;
                        presenter.onLoadFailed();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

}
