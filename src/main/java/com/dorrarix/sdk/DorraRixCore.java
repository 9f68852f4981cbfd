package com.dorrarix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrarix.sdk.cache.CacheManager;
import com.dorrarix.sdk.utils.ApplicationUtil;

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

    /** The API server's base URL, scheme included (the config value "httpHost"). */
    public static String getApiBaseUrl() {
        return NativeCore.getHttpHost();
    }

    /** The local HTTP server's address: given by the local server (issue 5); null until then. */
    public static String getLocalServer() {
        return null;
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
