/*
 * Model side of the splash flow, reached through the presenter field inherited from
 * PresenterHolder. requestConfig fetches the update URL as JSON and passes a successful body to
 * handleConfig; every failure goes to restartVerify. requestChannelList stores the loaded channel
 * list on AppMain. It then reports a missing or version-0 list as message 102, or hides the
 * progress on success. Every callback checks presenter for null before using it, and network
 * requests carry the cancel tag "downloadTag".
 */
package com.dratatix.ztv.modules.splash.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.bean.ServiceProviderBean;
import com.dorrarix.sdk.bean.ChannelListBean;
import com.dorrarix.sdk.net.http.callback.JsonConverter;
import com.dorrarix.sdk.network.http.rest.Response;
import com.dorrarix.sdk.network.http.rest.ResponseCallback;
import com.dorrarix.sdk.net.download.Downloader;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.callback.ChannelListCallback;
import com.dratatix.ztv.common.presenter.PresenterHolder;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SplashModel extends PresenterHolder<com.dratatix.ztv.modules.splash.update.SplashPresenter> {


    @Override
    public void cancelPending() {
        super.cancelPending();
    }

    public void loadConfig() {
        requestConfig();
    }

    public void loadChannelList() {
        requestChannelList();
    }


    private void requestChannelList() {
        if (presenter == null) {
            return;
        }
        presenter.getView().setLoadingText(R.string.get_channel_list);
        // shouldUseCache returns true, so the callback may accept cached channel data. getActivity
        // returns null once the presenter is gone.
        ChannelListCallback callback = new ChannelListCallback(false) {

            @Override
            public BaseActivity getActivity() {
                if (presenter == null) {
                    return null;
                }
                return presenter.getView();
            }

            @Override
            public boolean shouldUseCache() {
                return true;
            }
        };
        callback.setCallback(new ChannelListCallback.ResultListener() {

            @Override
            public void onResult(final ChannelListBean list, final int resultCode, final String resultMessage) {
                if (presenter == null || presenter.getView() == null) {
                    return;
                }
                // The list is stored even when it is null, before the failure check below.
                AppMain.getInstance().channelList = list;
                // A list with version 0 counts as a failure, the same as no list at all.
                if (list == null || list.getVersion() == 0) {
                    presenter.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter == null || presenter.getView() == null) {
                                return;
                            }
                            Bundle data = new Bundle();
                            // The result code fills the server_error format. For example, 500
                            // gives that title with "500" in it.
                            data.putString("title", String.format(presenter.getView().getString(R.string.server_error), String.valueOf(resultCode)));
                            if (TextUtils.isEmpty(resultMessage))
                                data.putString("content", presenter.getView().getString(R.string.server_default_error));
                            else
                                data.putString("content", resultMessage);
                            // The dialog work is posted through runOnUi, and the presenter and
                            // view are checked again because they may be gone by the time it runs.
                            data.putInt("icon", android.R.drawable.ic_dialog_info);
                            presenter.getView().sendMessage(102, data);
                        }
                    });
                } else {
                    presenter.hideProgress();
                }
            }
        });
        // The bean is dereferenced without a check, so getChannelBean must return a non-null value
        // here.
        ServiceProviderBean bean = AppMain.getInstance().getChannelBean();
        // Free or adult providers load through loadChannelsSync. If both flags are set, the adult
        // status 770 is the one sent. All other providers use loadChannels, and 771 is sent after
        // that call.
        if (bean.isFree() || bean.isAdult()) {
            if(bean.isAdult()) {
                AppMain.getInstance().sendStatus(770);
            } else {
                AppMain.getInstance().sendStatus(769);
            }
            StreamHelper.loadChannelsSync(callback);
        } else {
            StreamHelper.loadChannels(callback);
            AppMain.getInstance().sendStatus(771);
        }
    }

    private void requestConfig() {
        // The connect and read timeouts are 10 seconds each, and the tag lets cancelByTag stop the
        // request.
        Downloader.get(ServerUrls.getUpdateUrl())
                .setTag(getCancelTag())
                .setConnectTimeout(10, TimeUnit.SECONDS)
                .setReadTimeout(10, TimeUnit.SECONDS)
                .setConverter(new JsonConverter())
                .enqueue(new ResponseCallback<JSONObject>() {

                    @Override
                    public void onResponse(Response<JSONObject, String> response) {
                        // A non-success response, an exception while handling the body, and a
                        // transport exception all end in restartVerify; an answer that comes after
                        // release() goes to no one.
                        if (presenter == null) return;
                        try {
                            if (response.isSuccessful()) {
                                // On success, any other request under this tag is cancelled before
                                // the config is handled.
                                Downloader.cancelByTag(getCancelTag());
                                presenter.handleConfig(response.getSuccess());
                            } else {
                                presenter.restartVerify();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.restartVerify();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        // super.onException runs before the null check, so it is reached even
                        // after the presenter is gone.
                        super.onException(e);
                        if (presenter == null) return;
                        presenter.restartVerify();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                    }
                });
    }

    @Override
    public String getCancelTag() {
        // Every request from this model uses this one fixed tag, so a cancel by tag stops all of
        // them together.
        return "downloadTag";
    }
}
