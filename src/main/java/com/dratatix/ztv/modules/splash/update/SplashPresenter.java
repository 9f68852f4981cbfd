/*
 * Drives the splash screen's startup: it obtains a device id on a background task and hands it to
 * the view, checks a config JSON for a newer build, and either downloads and installs a forced
 * update or continues into device verification through StreamHelper. checkUpdate asks the model to
 * load the config, and handleConfig runs the version check on a config object; most outcomes of
 * that check end in restartVerify. The downloading flag, downloadUrl and totalSize are shared by
 * the version check, the download listener and resumeDownload. EventBus registration in onCreate
 * pairs with unregistration in release, and API result events arriving in between drive the
 * loading indicator and channel list loading.
 */
package com.dratatix.ztv.modules.splash.update;

import lib.file.download.core.DownloadManager;
import lib.file.download.listener.DownloadListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.Logger;
import com.dorrarix.sdk.utils.SystemTool;
import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.callback.AppInitCallback;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.events.ApiResultEvent;
import com.dratatix.ztv.modules.splash.activity.SplashActivity;
import com.dratatix.ztv.modules.splash.presenter.SplashModel;
import com.dratatix.ztv.utils.AppExitUtils;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SplashPresenter extends BasePresenter<SplashActivity, SplashModel> {
    private static final String TAG = "a";
    /**
     * True from the start of an update download until onStop or onComplete clears it;
     * startDownload refuses to begin a second download while it is set, and resumeDownload acts
     * only while it is set.
     */
    private boolean downloading = false;
    /**
     * Overwritten from the config's "url" field on every version check, empty when the field is
     * missing, so resumeDownload can stop the same download that was started.
     */
    private String downloadUrl;
    /**
     * Total length reported by onStart; reset to 0 before each download, and progress updates are
     * skipped while it is still 0 so nothing divides by zero.
     */
    private int totalSize;

    public SplashPresenter(SplashActivity view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        if (getView() != null) {
            // Subscribes onApiResult only when a view is attached; release unregisters under the
            // same condition.
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void release() {
        if (getView() != null) {
            EventBus.getDefault().unregister(this);
        }
        AppExitUtils.releaseResources();
        super.release();
    }

    @Override
    public void runOnUi(Runnable r) {
        if (getView() != null) {
            getView().runOnUiThread(r);
        }
    }


    /**
     * Begins startup with the background device-id lookup; the view receives the result through
     * onDeviceIdReady.
     */
    public void startVerify() {
        if (getView() != null) {
            requestAuth();
        }
    }

    /**
     * Skips the device-id lookup and goes straight to StreamHelper initialisation; the version
     * check calls this whenever no forced update is downloaded.
     */
    public void restartVerify() {
        if (getView() != null) {
            verifyDevice();
        }
    }

    /**
     * Abandons an update in progress: clears the flag, stops the download by its URL and continues
     * with verification. Does nothing when no download is running.
     */
    public void resumeDownload() {
        if (downloading && getView() != null) {
            downloading = false;
            DownloadManager.getInstance(getView().getActivity()).stop(downloadUrl);
            verifyDevice();
        }
    }

    public void checkUpdate() {
        model.loadConfig();
    }

    public void hideProgress() {
        if (getView() != null) getView().setLoading(false);
    }

    private String fetchDeviceId() {
        String device = DorraRixCore.getDeviceId();
        // Queried for their side effects; the results are not used.
        DorraRixCore.isAuthorized();
        DorraRixCore.getAuthCode();
        return device;
    }

    /**
     * Requires a view, since getView() is dereferenced here without a check; restartVerify and
     * resumeDownload check it before calling.
     */
    private void verifyDevice() {
        getView().setLoadingText(R.string.verify);
        // The callback resolves its activity on each call, returning null once the presenter has
        // lost its view, so later calls do not get an activity the presenter no longer has.
        AppInitCallback callback = new AppInitCallback(false) {
            @Override
            public BaseActivity getActivity() {
                return SplashPresenter.this.getView() != null ? SplashPresenter.this.getView().getActivity() : null;
            }
        };
        // The same callback object is passed for both parameters of StreamHelper.init.
        StreamHelper.init(callback, callback);
    }


    private void requestAuth() {
        // Runs off the main thread because ensureWifiMac may sleep for several seconds waiting for
        // Wi-Fi.
        TaskRunner.execute(new TaskRunner.Task<String>() {

            @Override
            public String doInBackground() {
                // A failure while preparing Wi-Fi is only logged, so the device id is still
                // fetched.
                try {
                    ensureWifiMac();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return fetchDeviceId();
            }

            @Override
            public void onSuccess(String device) {
                if (getView() != null) {
                    getView().onDeviceIdReady(device);
                }
            }


            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {
                    getView().onDeviceIdReady(null);
                }
            }
        });
    }

    @SuppressLint("HardwareIds")
    private void ensureWifiMac() {
        WifiManager manager = (WifiManager) ApplicationUtil.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        if (info == null || TextUtils.isEmpty(info.getMacAddress())) {
            boolean needClose = false;
            if (manager != null) {
                int current = 0;
                try {
                    if (!manager.isWifiEnabled()) {
                        needClose = true;
                        manager.setWifiEnabled(true);
                    }
                    // Polls every 500 ms while current runs from 0 to 20, so the wait is capped at
                    // 21 sleeps, about 10.5 seconds, and then moves on whether or not Wi-Fi came
                    // up.
                    while (!manager.isWifiEnabled() && current <= 20) {
                        Thread.sleep(500);
                        ++current;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // needClose is true only when this method enabled Wi-Fi, so Wi-Fi that was already on
            // stays on.
            if (manager != null && needClose) {
                manager.setWifiEnabled(false);
            }
        }
    }

    public void handleConfig(final JSONObject object) {
        checkVersion(object);
    }

    /**
     * Reads url, version, md5 and must_update with empty or false defaults, and compares the third
     * dash-separated field of the new version name with that of the installed one.
     */
    private void checkVersion(JSONObject object) {
        downloadUrl = object.optString("url", "");
        String newVersion = object.optString("version", "");
        String md5 = object.optString("md5", "");
        boolean forceUpdate = object.optBoolean("must_update", false);

        try {
            if (!TextUtils.isEmpty(newVersion)) {
                // Example: "2.1-tv-58" splits into ["2.1", "tv", "58"], giving 58; a name with
                // fewer than three parts or a non-numeric third part throws and falls to the catch
                // below.
                String[] source = newVersion.split("-");
                int newVersionCode = Integer.parseInt(source[2]);
                source = ApplicationUtil.getVersionName().split("-");
                int oldVersionCode = Integer.parseInt(source[2]);
                Logger.log(TAG, "new_version_code:" + newVersionCode, true);
                Logger.log(TAG, "current_version_code:" + oldVersionCode, true);
                // Equal or older builds never update; a newer build is downloaded only when a URL
                // is present and must_update is true, otherwise startup continues without
                // updating.
                if (newVersionCode <= oldVersionCode) {
                    restartVerify();
                } else if (!TextUtils.isEmpty(downloadUrl) && forceUpdate) {
                    if (getView() != null) {
                        getView().showDownloading();

                        startDownload(downloadUrl, md5);
                    }
                } else {
                    restartVerify();
                }
            } else {
                restartVerify();
            }
        } catch (Exception e) {
            // A parse failure is treated like having no update, so startup still proceeds to
            // verification.
            e.printStackTrace();
            restartVerify();
        }
    }

    private void startDownload(String url, String md5) {
        try {
            // Cancels the model's requests carrying its cancel tag before the download begins; a
            // failure here is logged and does not prevent the download.
            Downloader.cancelByTag(model.getCancelTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guards against a second concurrent update download; the cancel above still runs each
        // time.
        if (downloading) {
            return;
        }
        totalSize = 0;
        downloading = true;
        // Saves to update.apk in the app's download directory, so every update download targets
        // the same file name.
        DownloadManager.getInstance(AppMain.getAppContext(getView().getActivity())).download(
                url,
                SystemTool.getDownloadPath(getView().getActivity()),
                "update.apk", new DownloadListener() {
                    @Override
                    public void onPrepare() {
                        Logger.log(TAG, String.format("Prepare downloading %s", url), true);
                    }

                    @Override
                    public void onStart(String name, String url, int total) {
                        totalSize = total;
                    }

                    @Override
                    public void onProgress(int bytes) {
                        Logger.log(TAG, String.format(Locale.US, "downloading %d", bytes), true);
                        if (totalSize > 0) {
                            // The 100L multiplier makes the product a long: 30,000,000 of
                            // 60,000,000 bytes gives 50 instead of overflowing int at
                            // 3,000,000,000.
                            final int progress = (int) (bytes * 100L / totalSize);
                            if (getView() != null) {
                                getView().updateProgress(progress);
                            }
                        }
                    }

                    @Override
                    public void onStop(int bytes) {
                        Logger.log(TAG, String.format(Locale.US, "download stop at %d", bytes), true);
                        downloading = false;
                        if (getView() != null) {
                            getView().hideDownloading();
                        }
                    }

                    @Override
                    public void onComplete(File file) {
                        // The file is installed only when its MD5 matches the config's md5 value;
                        // otherwise it is deleted and the view shows an error reporting code 200
                        // and "CRC Fail".
                        boolean md5Matches = FileNameUtil.checkMd5(file.getAbsolutePath(), md5);
                        if (md5Matches) {
                            downloading = false;
                            if (getView() != null) {
                                getView().hideDownloading();
                                getView().installApk(file);
                            }
                        } else {
                            Logger.log(TAG, "crc fall", true);
                            downloading = false;
                            if (file.exists()) file.delete();
                            if (getView() != null) {
                                String err = String.format(Locale.US, "downloading error[%d]: %s", 200, "CRC Fail");
                                getView().hideDownloading();
                                getView().showError(err);
                            }
                        }
                    }

                    @Override
                    public void onError(final int code, String description) {
                        // Logs the formatted code and description, removes the URL from the
                        // download manager, and shows the same message on the view.
                        String err = String.format(Locale.US, "downloading error[%d]: %s", code, description);
                        Logger.log(TAG, err, true);
                        DownloadManager.getInstance(AppMain.getInstance()).remove(url);
                        if (getView() != null) {
                            getView().hideDownloading();
                            getView().showError(err);
                        }
                    }
                });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiResult(ApiResultEvent event) {
        switch (event.getCode()) {
            case 261:
                if (getView() != null) {
                    getView().setLoading(true);
                }
                break;
            case 259:
                model.loadChannelList();
                break;
            default:
                break;
        }
    }
}
