package com.dorrarix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrarix.sdk.cache.CacheManager;
import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.network.http.rest.Response;
import com.dorrarix.sdk.network.http.rest.ResponseCallback;
import com.dorrarix.sdk.utils.ApplicationUtil;

import org.json.JSONObject;

/**
 * Entry to the SDK: the context, the preferences store (the app's default SharedPreferences),
 * the API-server choice that the native config values follow, the device identity and the life
 * cycle.
 */
public class DorraRixCore {

    private static final String KEY_API_SERVER = "pref_key_api_server";

    private static Context context;
    private static int configFlag;

    /** Called once at start: keeps the context, reads the API-server choice, loads the native library. */
    public static void init(Context context) {
        DorraRixCore.context = context.getApplicationContext();
        ApplicationUtil.setContext(context);
        configFlag = getInt(KEY_API_SERVER, 0);
        NativeCore.loadNativeLibs(DorraRixCore.context);
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return ApplicationUtil.getPackageName();
    }

    public static String getVersionName() {
        return ApplicationUtil.getVersionName();
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /** The API server in use (0 or 1); the native config values are chosen by it. */
    public static int getConfigFlag() {
        return configFlag;
    }

    /** Switches the API server; the caller stores the choice under pref_key_api_server. */
    public static void switchApiServer(int server) {
        configFlag = server;
    }

    /** The API host (ServerUrls.getApiHost) with its scheme. */
    public static String getApiBaseUrl() {
        return "https://" + ServerUrls.getApiHost();
    }

    /** The fallback address whose host BaseRequest.switchHost puts in place of the API host. */
    public static String getDnsUrl() {
        return NativeCore.getHttpHost();
    }

    /** The local HTTP server's address; CoreService sets it when that server starts, null until then. */
    static String localServer;

    public static String getLocalServer() {
        return localServer;
    }

    /** This device's web payment page, shown as text beside the member-centre QR code. */
    public static String getHintUrl() {
        return ServerUrls.getWebPaymentQrUrl(getApiBaseUrl());
    }

    /**
     * Sends a user's report on a channel source: 1 favourite added, 7 favourite removed, 3 rating,
     * 4 slow, 2 wrong, 8 broken. Other codes have no address and send nothing.
     */
    public static void reportEvent(int code, int channelId, String sourceId) {
        String url;
        switch (code) {
            case 1: url = ApiUrls.getSendFavUrl(); break;
            case 7: url = ApiUrls.getSendRemoveFavUrl(); break;
            case 3: url = ApiUrls.getSendRatingUrl(); break;
            case 4: url = ApiUrls.getSendSlowUrl(); break;
            case 2: url = ApiUrls.getSendWrongUrl(); break;
            case 8: url = ApiUrls.getSendBrokenUrl(); break;
            default: return;
        }
        Downloader.request(url).setParams(UploadRequestBuilder.newBuilder().add("device_id", getDeviceId())
                .add("channel_id", channelId).add("st_id", sourceId)).enqueue(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(Response<JSONObject, String> response) {
            }
        });
    }

    /** The playable URL of a resolved stream; the server sends it ready to play. */
    public static String parseStream(String stream) {
        return stream;
    }

    /** Drops the stream resolve still running, before the player starts the next one. */
    public static void resetStream() {
        Downloader.cancelByTag(StreamHelper.STREAM_TAG);
    }

    /**
     * The code names no danmaku service (no address, and nothing receives its messages), so there
     * is nothing to subscribe to.
     */
    public static void subscribeDanmaku(int channelId) {
    }

    /** The 32-character device id, or null when the native library gives a malformed one. */
    public static String getDeviceId() {
        return NativeCore.getDeviceId(context);
    }

    /** The device code the server URLs carry. */
    public static String getDeviceCode() {
        return NativeCore.getDeviceCode(context);
    }

    public static String getAuthCode() {
        return getString("auth_code", null);
    }

    public static boolean isAuthorized() {
        return !TextUtils.isEmpty(getAuthCode());
    }

    /** Stops the P2P engine. */
    public static void stop() {
        NativeCore.stopP2p();
    }

    /** Drops the in-memory cache. */
    public static void release() {
        CacheManager.getInstance().clear();
    }

    public static void shutdown() {
        stop();
        release();
    }
}
