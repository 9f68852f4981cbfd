/*
 * Runs as a sticky background service that checks a server for app updates, keeps the splash image
 * and shop URL current, fires due reservations every minute, and records streams, GIFs and
 * screenshots for bound clients. Update checks run on a single-thread executor and reschedule
 * themselves through DownloadHandler message 520. A verified optional update is announced by a
 * delayed 262 message, and a due recording reservation is passed on as message 263. The
 * connectivity receiver broadcasts network transitions, and the time-tick receiver scans the
 * reservation map that is loaded in the background. Clients drive all of this through
 * ServiceBinder, which forwards each call to a private method or to MediaCore.
 */
package com.dratatix.ztv.services;

import lib.file.download.listener.DownloadListener;
import lib.file.download.core.DownloadManager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.dorrarix.sdk.MediaCore;
import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.bean.SettingBean;
import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.net.download.callback.DownloadCallback;
import com.dorrarix.sdk.net.download.callback.DownloadListeners;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.network.http.rest.Response;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.CloudLogger;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.Logger;
import com.dorrarix.sdk.utils.NetworkUtils;
import com.dorrarix.sdk.utils.SystemTool;
import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.callback.SingleBeanCallback;
import com.dratatix.ztv.common.bean.ReservationBean;
import com.dratatix.ztv.modules.download.service.IDownloadServiceInterface;
import com.dratatix.ztv.modules.download.service.IMediaCoreCallback;
import com.dratatix.ztv.settings.SettingsManager;
import com.dratatix.ztv.utils.SplashUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DownloadService extends Service{

    /**
     * Delayed messages on this handler drive the update schedule. Callers remove any queued 520
     * before sending a new one, so the most recently requested delay is the one that runs.
     */
    DownloadService.DownloadHandler handler = new DownloadHandler(this);
    private boolean active = false;
    private boolean autoDownload = true;
    /**
     * Holds reservations keyed by start time in milliseconds. loadReservations replaces the whole
     * map, and checkReservations removes one entry each time it fires one. The field is null until
     * the first background load finishes.
     */
    private LongSparseArray<ReservationBean> reservations;
    /**
     * Holds the last network state that was announced: empty after a non-mobile connection,
     * otherwise use_mobile or network_disconnect. It limits broadcasts to one per transition.
     */
    private String networkState = "";
    /**
     * Holds the splash URL last requested for download. A failed download resets it to null so
     * that the same URL is tried again.
     */
    private String splashUrl;
    /**
     * Holds the shop URL from the latest update response; it is written to storage only when it
     * changes.
     */
    private String shopUrl;
    private TimeTickReceiver timeTickReceiver;

    private IDownloadServiceInterface.Stub binder;
    /**
     * Holds the URL of the update APK being fetched by DownloadManager, so that a later response
     * with a different URL can stop the old download.
     */
    private String pendingUpdateUrl;
    private SettingsManager storage;
    /**
     * A single-thread executor, so update checks run one after another and never overlap.
     */
    private ExecutorService executor;

    /**
     * Formats a byte count in binary units, truncating rather than rounding. Below 1 MiB it gives
     * whole kibibytes: 5000 gives 5000/1024 = 4, so "4K". Otherwise it gives whole mebibytes plus
     * two digits of hundredths: 1572864 gives 1, and 524288*100/1048576 = 50, so "1.50M".
     */
    public static String formatSize(long size) {
        String mSize;
        if (size < (1024 * 1024)) {
            mSize = (size / 1024) + "K";
        } else {
            String mm = String.format(Locale.US, "%02d", (size % (1024 * 1024)) * 100 / (1024 * 1024));
            if (mm.length() > 2) {
                mm = mm.substring(0, 2);
            }
            mSize = (size / (1024 * 1024)) + "." + mm + "M";
        }
        return mSize;
    }

    /**
     * Downloads a new splash image into the splash cache directory and records its URL once the
     * image is saved. The method is synchronized on the service, and splashUrl is set before the
     * download starts, so a repeat call with the same URL (for example from the next update check)
     * returns at once while a download is pending.
     */
    private synchronized void downloadSplash(String newUrl) {
        if (TextUtils.isEmpty(newUrl) || TextUtils.equals(splashUrl, newUrl)) {
            return;
        }

        splashUrl = newUrl;

        // A URL that is already stored, with a splash file present, needs no download. splashUrl
        // stays set, so later calls with this URL return at the first check.
        if (TextUtils.equals(splashUrl, storage.getSplashUrl())) {
            if (SplashUtils.hasSplash(this)) {
                return;
            }
        }


        // The image is fetched into a fixed temporary name, and any copy left by an earlier
        // attempt is deleted first. If the cache directory cannot be resolved, the method gives up
        // without downloading.
        String tempFileName = "splash_tmp.jpg";
        String path;
        try {
            path = SystemTool.getCacheDir(this, "splash").getAbsolutePath();
            FileNameUtil.delete(path + File.separator + tempFileName);
            new File(path + File.separator + tempFileName);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        Downloader.DownloadBuilder
                .from(splashUrl)
                .saveTo(path)
                .fileName(tempFileName)
                .progressListener(new DownloadListeners.ProgressListener() {
                    @Override
                    public void onProgress(int progress, long downloadSize, long totalSize) {
                        String progressText = progress + "%(" + formatSize(downloadSize) + "/" + formatSize(totalSize) + ")";
                        CloudLogger.log("OTT/DownloadService", "download splash: " + progressText, true);
                    }
                })
                .start(new DownloadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String path) {
                        // The URL is persisted only after saveSplash returns, so an exception
                        // inside saveSplash leaves the stored URL unchanged.
                        SplashUtils.saveSplash(DownloadService.this, new File(path));
                        storage.setSplashUrl(splashUrl);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Clearing splashUrl lets the next update response retry the same URL
                        // instead of ignoring it as already requested.
                        splashUrl = null;
                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Applies one update-check response: it stores a changed shop URL, starts the splash download,
     * then compares versions and either fetches the newer APK or deletes old update files.
     * Versions are compared by the third dash-separated field parsed as an integer, so "a-b-42"
     * against a current "a-b-40" compares 42 with 40. Any exception, such as a version with fewer
     * than three fields, is caught at the end and skips the remaining steps.
     */
    private void handleUpdateResponse(JSONObject content) {
        try {
            final String updateApkUrl = content.optString("url", "");
            String newVersion = content.optString("version", "");
            String shopUrl = content.optString("shop_url", "");
            String splashUrl = content.optString("splash_new", "");
            if(!TextUtils.equals(shopUrl, this.shopUrl)) {
                this.shopUrl = shopUrl;
                storage.setShopUrl(shopUrl);
            }

            // This runs before the version check, so the splash is refreshed even when no update
            // is offered or the version fails to parse.
            downloadSplash(splashUrl);

            String currentVersion;
            int newVersionCode;
            if (!TextUtils.isEmpty(newVersion)) {
                newVersionCode = Integer.parseInt(newVersion.split("-")[2]);
                currentVersion = ApplicationUtil.getVersionName();
                int currentVersionCode = Integer.parseInt(currentVersion.split("-")[2]);
                CloudLogger.log("OTT/DownloadService", "new_version_code:" + newVersionCode, true);
                CloudLogger.log("OTT/DownloadService", "current_version_code:" + currentVersionCode, true);
                if (newVersionCode > currentVersionCode && !TextUtils.isEmpty(updateApkUrl)) {
                    // A different pending URL means an older update is still downloading, so it is
                    // stopped before the new URL is recorded and fetched.
                    if (!TextUtils.isEmpty(pendingUpdateUrl) && !TextUtils.equals(pendingUpdateUrl, updateApkUrl)) {
                        DownloadManager.getInstance(this).stop(pendingUpdateUrl);
                    }
                    pendingUpdateUrl = updateApkUrl;

                    // Required fields are read with getString, getBoolean and getInt, which throw
                    // JSONException when a key is absent. A response missing md5, must_update,
                    // error_code or description therefore ends here, after pendingUpdateUrl has
                    // been set. additional_app is optional and defaults to null.
                    final Bundle bundle = new Bundle();
                    bundle.putString("url", content.getString("url"));
                    bundle.putString("md5", content.getString("md5"));
                    bundle.putBoolean("must_update", content.getBoolean("must_update"));
                    bundle.putString("version", content.getString("version"));
                    bundle.putInt("error_code", content.getInt("error_code"));
                    bundle.putString("description", content.getString("description"));
                    bundle.putString("additional_app", content.optString("additional_app", null));


                        // The APK is fetched only on non-mobile networks. On mobile data nothing
                        // is downloaded, and the check already queued for 30 minutes ahead tries
                        // again.
                        if(!NetworkUtils.isMobileNetwork()) {
                            CloudLogger.log("OTT/DownloadService", "not mobile network, can do update", true);
                            DownloadManager.getInstance(this).download(updateApkUrl, SystemTool.getDownloadPath(this), "update.apk", new DownloadListener(){

                                @Override
                                public void onPrepare() {
                                    CloudLogger.log("OTT/DownloadService", String.format("Prepare downloading %s", updateApkUrl), true);
                                }

                                @Override
                                public void onComplete(File apkFile) {
                                    // The file's MD5 must match the response before the file is
                                    // used. A mandatory update installs at once. An optional one
                                    // is announced by a 262 message 20 seconds later, carrying the
                                    // whole bundle plus apk_path.
                                    if(FileNameUtil.checkMd5(apkFile.getAbsolutePath(), bundle.getString("md5"))) {
                                        if(bundle.getBoolean("must_update")) {
                                            ApplicationUtil.install(apkFile);
                                        } else {
                                            bundle.putString("apk_path", apkFile.getAbsolutePath());
                                            Message msg = new Message();
                                            msg.what = 262;
                                            msg.setData(bundle);
                                            handler.sendMessageDelayed(msg, 20000L);
                                        }
                                    } else {
                                        // On an MD5 mismatch the file is deleted, and the next
                                        // check is moved to 30 minutes (1,800,000 ms) from now,
                                        // replacing any queued check.
                                        CloudLogger.log("OTT/DownloadService", "crc fall", true);
                                        if(apkFile.exists()) {
                                            apkFile.delete();
                                        }

                                        handler.removeMessages(520);
                                        handler.sendEmptyMessageDelayed(520, 1800000L);
                                    }

                                }

                                @Override
                                public void onStart(String fileName, String fileHeaderMD5, int fileLength) {
                                }

                                @Override
                                public void onError(int err, String description) {
                                    CloudLogger.log("OTT/DownloadService", String.format(Locale.US, "downloading error[%d]: %s", err, description), true);
                                    // Download errors retry sooner: the queued check is replaced
                                    // by one 10 minutes (600,000 ms) away.
                                    handler.removeMessages(520);
                                    handler.sendEmptyMessageDelayed(520, 600000L);
                                }

                                @Override
                                public void onProgress(int progress) {
                                    CloudLogger.log("OTT/DownloadService", String.format(Locale.US, "downloading %d", progress), true);
                                }

                                @Override
                                public void onStop(int code) {
                                    CloudLogger.log("OTT/DownloadService", String.format(Locale.US, "download stop Category %d", code), true);
                                    // A stopped download is treated like an error and also
                                    // schedules a check in 10 minutes.
                                    handler.removeMessages(520);
                                    handler.sendEmptyMessageDelayed(520, 600000L);
                                }
                            });
                        }

                } else {
                    // When there is no newer version or no APK URL, leftover update files are
                    // removed.
                    cleanUpdateFile();
                }
            } else {
                // A response without a version also removes leftover update files.
                cleanUpdateFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one update check on the executor. The task first schedules the next check 30 minutes
     * ahead, so checks keep repeating even when the request fails or throws. Listeners in
     * handleUpdateResponse may later replace that with a 10- or 30-minute delay. A successful body
     * is passed on as a JSONObject; a failure is only logged.
     */
    private synchronized void checkForUpdates() {
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.removeMessages(520);
                    handler.sendEmptyMessageDelayed(520, 1800000L);
                    CloudLogger.log("OTT/DownloadService", "start the update checker!", true);
                    // The request carries the AllowCancelTag tag and parameters from a fresh
                    // UploadRequestBuilder. It is parsed as a JSONObject on success and as a
                    // String on failure.
                    Response response = Downloader.request(ServerUrls.getUpdateUrl())
                            .setTag("AllowCancelTag")
                            .setParams(new UploadRequestBuilder())
                            .execute(JSONObject.class, String.class);
                    if (response.isSuccessful()) {
                        handleUpdateResponse((JSONObject) response.getSuccess());
                    } else {
                        Logger.debug(response.getFailure());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CloudLogger.log("OTT/DownloadService", "exit the update checker!");
            }
        };
        try {
            executor.execute(updater);
        } catch (Exception e) {
            e.printStackTrace();
            executor.execute(updater);
        }
    }

    /**
     * Saves the URL of an automatic download in the app preferences, so onCreate can restart it if
     * the service is recreated before the download completes.
     */
    private synchronized void saveLatestAutoDownload(String url) {
        try {
            AppMain.getInstance().getPreferences().edit().putString("latest_auto_download", url).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the download completes. Errors and stops leave the key in place, so the download
     * is retried the next time the service is created.
     */
    private synchronized void clearLatestAutoDownload() {
        try {
            AppMain.getInstance().getPreferences().edit().remove("latest_auto_download").apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or the preferences cannot be read.
     */
    private synchronized String getLatestAutoDownload() {
        try {
            return AppMain.getInstance().getPreferences().getString("latest_auto_download", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches an APK from url into the download path as update.apk, the same name that update
     * checks use, and installs it as soon as it completes. The URL is saved first and cleared on
     * completion, so onCreate resumes an unfinished download. Errors and stops are only logged and
     * schedule no retry here.
     */
    private void startAutoDownload(final String url) {
        saveLatestAutoDownload(url);
        DownloadManager.getInstance(this).download(url, SystemTool.getDownloadPath(this), "update.apk", new DownloadListener(){

            @Override
            public void onPrepare() {
                CloudLogger.log("OTT/DownloadService", String.format("Prepare downloading %s", url), true);
            }

            @Override
            public void onComplete(File apkFile) {
                clearLatestAutoDownload();
                ApplicationUtil.install(apkFile);
            }

            @Override
            public void onStart(String fileName, String fileHeaderMD5, int fileLength) {
            }

            @Override
            public void onError(int err, String description) {
                CloudLogger.log("OTT/DownloadService", String.format(Locale.US, "downloading error[%d]: %s", err, description), true);

            }

            @Override
            public void onProgress(int progress) {
                CloudLogger.log("OTT/DownloadService", String.format(Locale.US, "downloading %d", progress), true);
            }

            @Override
            public void onStop(int code) {
                CloudLogger.log("OTT/DownloadService", String.format(Locale.US, "download stop Category %d", code), true);
            }
        });
    }

    /**
     * Broadcasts SERVER_MESSAGE once on entering mobile data and once on losing connectivity. A
     * non-mobile connection resets the state silently. For example, other-mobile-mobile sends one
     * broadcast, while mobile-other-mobile sends two.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action)) {
                if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo();
                    Intent broadcast;
                    // Mobile is tested first, so an available mobile network is reported as mobile
                    // before the connected test is reached.
                    if(networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if(!TextUtils.equals(networkState, "use_mobile")) {
                            networkState = "use_mobile";
                            broadcast = new Intent();
                            broadcast.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
                            broadcast.putExtra("use_mobile", 1);
                            sendBroadcast(broadcast);
                        }
                    } else if(networkInfo != null && networkInfo.isConnected()) {
                        networkState = "";
                    } else if(!TextUtils.equals(networkState, "network_disconnect")) {
                        networkState = "network_disconnect";
                        broadcast = new Intent();
                        broadcast.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
                        broadcast.putExtra("network_disconnect", 1);
                        sendBroadcast(broadcast);
                    }
                }
            }
        }
    };
    /**
     * Holds the recording thread for loopback-host URLs, if one exists. startRecord cancels a
     * running one before replacing it.
     */
    private DownloadThread currentDownload = null;

    /**
     * Starts recording a stream to path, first stopping any running loopback recording.
     * Loopback-host URLs go to a DownloadThread, and onStarted is reported right after it starts.
     * Other URLs go to MediaCore.doRecord after c5 is called, and its listener events are
     * forwarded as onStarted, onProgress, onError(code), onPaused for onSuccess, and onCompleted
     * for onCancel. Any exception while starting reports onError with an empty code.
     */
    private void startRecord(String url, String path, final IMediaCoreCallback callback) {
        if(url.startsWith("http://127.0.0.1")) {
            try {
                stopCurrentDownload();
                currentDownload = new DownloadThread(url,path, callback);
                currentDownload.startDownload();
                Log.i("OTT/Record", "----startDownload:" + path);
                if(callback != null) {
                    callback.onStarted();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(callback != null){
                    try {
                        callback.onError("");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }else {
            try {
                stopCurrentDownload();
                MediaCore.getInstance().c5();
                MediaCore.getInstance().doRecord(url,path, new MediaCore.OnHandleListener() {
                    @Override
                    public void onBegin() {
                        // callback may be null, as it is for scheduled recordings. Each call on it
                        // is wrapped so that an exception it throws is only printed and does not
                        // reach MediaCore.
                        if(callback != null) {
                            try {
                                callback.onStarted();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onInfo(String message) {
                        if(callback != null) {
                            try {
                                callback.onProgress(message);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(String code) {
                        if(callback != null){
                            try {
                                callback.onError(code);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if(callback != null){
                            try {
                                callback.onPaused();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(callback != null){
                            try {
                                callback.onCompleted();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

                Log.i("OTT/Record", "----startDownload:" + path);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null)
                    try {
                        callback.onError("");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
            }
        }
    }

    /**
     * Runs an ffmpeg command through MediaCore.exec that turns the start of url into gifPath.
     * Listener events reach callback with the same mapping as in startRecord, and a failure to
     * start reports onError with an empty code.
     */
    private void recordGif(String url,String gifPath, final IMediaCoreCallback callback) {
        try {
            // Here -t 60 limits the output to 60 seconds and -r 15 sets 15 frames per second.
            // ffmpeg picks the output format from the extension of gifPath.
            String command = String.format(Locale.US, "ffmpeg -i %s -t 60 -r 15 %s", url, gifPath);
            MediaCore.getInstance().exec(command, new MediaCore.OnHandleListener() {
                @Override
                public void onBegin() {
                    if(callback != null) {
                        try {
                            callback.onStarted();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onInfo(String message) {
                    if(callback != null) {
                        try {
                            callback.onProgress(message);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(String code) {
                    if(callback != null){
                        try {
                            callback.onError(code);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    if(callback != null){
                        try {
                            callback.onPaused();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if(callback != null){
                        try {
                            callback.onCompleted();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });

            Log.i("OTT/doGifRecord", "----startDownload:" + gifPath);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                try {
                    callback.onError("");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
        }
    }

    /**
     * Runs ffmpeg through MediaCore.exec to write a single PNG frame from url into screenshotPath.
     * Events reach callback with the same mapping as in startRecord.
     */
    private void captureScreenshot(String url, String screenshotPath, final IMediaCoreCallback callback) {
        try {
            // Because -ss 00:00:03 follows -i, ffmpeg decodes and discards the first three
            // seconds. -vframes 1 keeps one frame, -an drops audio, and -vcodec png encodes the
            // frame as PNG.
            String command = String.format(Locale.US, "ffmpeg -i %s -ss 00:00:03 -r 1 -vframes 1 -an -vcodec png %s", url, screenshotPath);
            MediaCore.getInstance().exec(command, new MediaCore.OnHandleListener() {
                @Override
                public void onBegin() {
                    if(callback != null) {
                        try {
                            callback.onStarted();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onInfo(String message) {
                    if(callback != null) {
                        try {
                            callback.onProgress(message);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(String code) {
                    if(callback != null){
                        try {
                            callback.onError(code);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    if(callback != null){
                        try {
                            callback.onPaused();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if(callback != null){
                        try {
                            callback.onCompleted();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });

            Log.i("OTT/doGifRecord", "----startDownload:" + screenshotPath);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                try {
                    callback.onError("");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
        }
    }

    /**
     * Cancels only a loopback recording that is still running; a MediaCore recording is not
     * touched here.
     */
    public void stopCurrentDownload() {
        if(currentDownload != null && currentDownload.isRunning()) {
            currentDownload.cancel();
        }
    }

    /**
     * Passes the whole download directory, where update.apk is written, to FileNameUtil.delete.
     */
    private void cleanUpdateFile() {
        FileNameUtil.delete(SystemTool.getDownloadPath(this));
    }

    /**
     * The first bind creates the binder. Later binds reuse it and also post message 520 two
     * seconds later, which runs an update check and removes any other queued 520.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if(this.binder != null) {

            if(this.handler != null) {
                this.handler.sendEmptyMessageDelayed(520, 2000L);
            }

            return this.binder;
        } else {
            this.binder = new DownloadService.ServiceBinder();
            return this.binder;
        }
    }

    /**
     * Returning true asks Android to call onRebind, rather than treating the service as fresh,
     * when clients bind again after all have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * START_STICKY asks the system to recreate the service after its process is killed. That
     * reruns onCreate, which checks for updates again and resumes a saved auto download.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    /**
     * The executor and storage must be set before checkForUpdates, because it submits to the
     * executor and its task writes to storage. Reservations then load in the background while the
     * receivers are registered.
     */
    @Override
    public void onCreate() {
        active = false;
        executor = Executors.newSingleThreadExecutor();
        storage = new SettingsManager(this);
        checkForUpdates();
        loadReservations();
        String latestAutoDownload = getLatestAutoDownload();
        if(!TextUtils.isEmpty(latestAutoDownload)) {
            startAutoDownload(latestAutoDownload);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        registerTimeTickReceiver();
        super.onCreate();
    }

    /**
     * Clears every queued handler message and unregisters both receivers, then ends the service's
     * own process, so no delayed check or recording message runs afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages( null );
        unregisterReceiver(connectivityReceiver);
        if(timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }

        try {
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Uses the Looper of the thread that constructs the service, and holds the service weakly so
     * that delayed messages (up to 30 minutes out) do not keep it reachable. Messages that arrive
     * after the service is gone are ignored.
     */
    static class DownloadHandler extends Handler {
        WeakReference<DownloadService> serviceRef;

        DownloadHandler(DownloadService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadService service = serviceRef.get();
            if(service != null ) {
                switch (msg.what) {

                    // an update apk has been downloaded and verified
                    case 262:
                        String apkFilePath = msg.getData().getString("apk_path");

                        if(!TextUtils.isEmpty(apkFilePath)) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
                            broadcast.putExtra("is_download", 1);
                            broadcast.putExtra("download_path", apkFilePath);
                            // The title fills R.string.version's format with the response version.
                            // message_id is set to 0 for this broadcast.
                            broadcast.putExtra("download_title", String.format(service.getApplicationContext().getString(R.string.version), msg.getData().getString("version")));
                            broadcast.putExtra("download_message", msg.getData().getString("description"));
                            broadcast.putExtra("message_id", 0);
                            service.sendBroadcast(broadcast);
                        }
                        break;

                    // periodic update check
                    case 520:
                        // Removes every other queued 520 so that a burst of messages collapses
                        // into one check, which queues a fresh 30-minute check itself.
                        removeMessages(520);
                        service.checkForUpdates();
                        break;

                    // reserved recording is due
                    case 263:
                        // The st_id and name that checkReservations put into the bundle are handed
                        // to startScheduledRecord.
                        removeMessages(263);
                        service.startScheduledRecord(msg.getData().getString("st_id"), msg.getData().getString("name"));
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reads reservations from the reservation manager on a background task and swaps the result in
     * under the service lock when the task completes. It is called at creation and whenever a
     * client reports changes.
     */
    private void loadReservations() {
        TaskRunner.run(new TaskRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                return loadReservationList();
            }

            @Override
            public void onPostExecute(Object result) {
                storeReservations((LongSparseArray<ReservationBean>) result);
            }

            LongSparseArray<ReservationBean> loadReservationList() {
                return AppMain.getInstance().getReservationManager().getReservations();
            }

            void storeReservations(LongSparseArray<ReservationBean> reservationBeanArray) {
                synchronized (DownloadService.this) {
                    reservations = reservationBeanArray;
                }

            }
        });
    }

    /**
     * Called once per time tick on a TaskRunner task. At most one due reservation is handled per
     * call, and it is removed whatever its type, so it fires only once.
     */
    private void checkReservations() {
        if(reservations != null && reservations.size() > 0) {
            // reservations are keyed by minute; also accept the two previous minutes
            Long current = System.currentTimeMillis();
            // Floors the time to the minute: 185,500 ms gives 185,500 - 5,500 = 180,000, so keys
            // 180,000, 120,000 and 60,000 are tried in turn.
            current = current - (current % (60* 1000L));
            ReservationBean reservationBean = reservations.get(current, null);
            if(reservationBean == null ) {
                reservationBean = reservations.get(current - 60*1000L, null);
                if(reservationBean == null) {
                    reservationBean = reservations.get(current - 120*1000L, null);
                }
            }
            if(reservationBean != null) {
                int channelID = reservationBean.getChannelId();
                String title=reservationBean.getProgramName();
                String stID=reservationBean.getStId();
                Logger.info("OTT/DownloadService", new Object[] {
                        "Will do the reservation", Integer.valueOf( channelID), title
                });
                int type = reservationBean.getType();

                // The reservation is deleted from the manager and, in finally, from the local map.
                // A failed delete still keeps it from matching again in this map.
                try {
                    AppMain.getInstance().getReservationManager().deleteReservation(reservationBean.getId());
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    reservations.remove(reservationBean.getStartMillis());
                }
                // Type 2 queues a scheduled recording via message 263 and broadcasts a notice with
                // message_type 13. Types 1 and 3 notify a running app by broadcast (message_type
                // 11 or 12), or otherwise start its launch activity with isboot, the channel and
                // bootType 0 or 2. Any other type is dropped after deletion.
                switch (type) {

                    case 2:
                        Bundle bundle = new Bundle();
                        bundle.putString("st_id", stID);
                        bundle.putString("name", title);
                        Message msg = new Message();
                        msg.what = 263;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
                        broadcast.putExtra("message", title + " " + getString(R.string.player_record_start));
                        broadcast.putExtra("message_type", 13);
                        sendBroadcast(broadcast);
                        break;

                    case 3:

                        if(ApplicationUtil.isAppRunning()){
                            Intent broadcast3 = new Intent();
                            broadcast3.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
                            broadcast3.putExtra("message", title);
                            broadcast3.putExtra("channelID", channelID);
                            broadcast3.putExtra("stID", stID);
                            broadcast3.putExtra("message_type", 12);
                            sendBroadcast(broadcast3);
                            break;
                        }

                        // Falls back to the service's own package name when AppMain reports none.
                        String packageName = AppMain.getInstance().getPackageName();
                        if(TextUtils.isEmpty(packageName)) {
                            packageName = getPackageName();
                        }

                        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                        if(intent != null) {
                            intent.putExtra("isboot", true);
                            intent.putExtra("channelID", channelID);
                            intent.putExtra("stID", stID);
                            intent.putExtra("bootType", 2);
                            startActivity(intent);
                        }
                        break;

                    case 1:
                        if(ApplicationUtil.isAppRunning()){
                            Intent broadcast1 = new Intent();
                            broadcast1.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
                            broadcast1.putExtra("message", title);
                            broadcast1.putExtra("channelID", channelID);
                            broadcast1.putExtra("stID", stID);
                            broadcast1.putExtra("message_type", 11);
                            sendBroadcast(broadcast1);
                            break;
                        }

                        String packageName1 = AppMain.getInstance().getPackageName();
                        if(TextUtils.isEmpty(packageName1)) {
                            packageName1 = getPackageName();
                        }

                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(packageName1);
                        if(intent1 != null) {
                            intent1.putExtra("isboot", true);
                            intent1.putExtra("channelID", channelID);
                            intent1.putExtra("stID", stID);
                            intent1.putExtra("bootType", 0);
                            startActivity(intent1);
                        }


                        break;
                }
            }

        }
    }

    /**
     * ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code, like
     * this one. The receiver is kept in a field so that onDestroy can unregister it.
     */
    private void registerTimeTickReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        timeTickReceiver = new TimeTickReceiver();
        registerReceiver(timeTickReceiver, filter);
    }

    /**
     * Moves each minute's reservation check off the main thread onto a TaskRunner task and ignores
     * the result.
     */
    class TimeTickReceiver extends BroadcastReceiver {
        TimeTickReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public Object doInBackground() {
                        return runCheck();
                    }

                    @Override
                    public void onPostExecute(Object result) {

                    }

                    protected Boolean runCheck() {
                        checkReservations();
                        return true;
                    }

                }, 1);
            }

        }
    }

    /**
     * Created on the first scheduled recording and reused afterwards, so its listener is set only
     * once.
     */
    private SingleBeanCallback recorder;

    /**
     * Hands stID and the shared recorder to StreamHelper.resolve. Recording begins only when the
     * listener receives a bean with a non-empty URL; errors are ignored.
     */
    private void startScheduledRecord(String stID, final String title) {
        if (recorder == null) {
            recorder = new SingleBeanCallback(false);
            recorder.setCallback(new SingleBeanCallback.BeanListener() {
                @Override
                public void onSuccess(SettingBean bean) {

                    if (!(bean == null || TextUtils.isEmpty(bean.getUrl()))) {
                        Logger.debug("OTT/DownloadService", new Object[]{bean.getUrl()});
                        // The file is named from the sanitized title, then the pattern's
                        // underscore-separated date and time fields, then .ts, inside the
                        // configured record path. startRecord gets a null callback, so no progress
                        // is reported.
                        SimpleDateFormat format = new SimpleDateFormat("_yyyy_MM_dd_HH_mm__ss", Locale.US);
                        String dateString = format.format(new Date());

                        String path = SettingsManager.getInstance().getRecordPath();
                        String name = FileNameUtil.sanitize(title) + dateString + ".ts";
                        String fileName = path + "/" + name;
                        startRecord(bean.getUrl(), fileName, null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg, String errorDetail) {

                }

                @Override
                public BaseActivity getActivity() {
                    return null;
                }
            });
        }

        StreamHelper.resolve(recorder, stID);
    }

    /**
     * Exposes the service to bound clients through IDownloadServiceInterface. Each method forwards
     * to a service method or to MediaCore.
     */
    private class ServiceBinder extends IDownloadServiceInterface.Stub {
        private ServiceBinder() {
        }

        @Override
        public void checkForUpdates() {
            DownloadService.this.checkForUpdates();
        }

        @Override
        public void startAutoDownload(String url) {
            DownloadService.this.startAutoDownload(url);
        }

        @Override
        public void cleanUpdateFile() {
            DownloadService.this.cleanUpdateFile();
        }

        /**
         * Clients call this after editing reservations, so that the time-tick check sees the new
         * map.
         */
        @Override
        public void notifyReservationsChanged() {
            DownloadService.this.loadReservations();
        }

        @Override
        public void startRecording(String url, String fileName, IMediaCoreCallback callback) {
            DownloadService.this.startRecord(url, fileName, callback);
        }


        @Override
        public void startGifRecording(String url, String gifName, IMediaCoreCallback callback) {
            DownloadService.this.recordGif(url, gifName, callback);
        }

        @Override
        public void takeScreenshot(String url, String path, IMediaCoreCallback callback) {
            DownloadService.this.captureScreenshot(url, path, callback);
        }

        @Override
        public void setDebug(boolean debug) {
            MediaCore.getInstance().c3(debug);
        }

        @Override
        public void stopGifRecording() {
            MediaCore.getInstance().c4();
        }

        /**
         * Cancels a running loopback recording, then calls MediaCore's c5, as startRecord does
         * before starting a MediaCore recording.
         */
        @Override
        public void stopRecording() {
            DownloadService.this.stopCurrentDownload();
            MediaCore.getInstance().c5();
        }
    }
}
