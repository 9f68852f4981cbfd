/*
 * Gathers the app's version and the device's build fields into one Properties object, under fixed
 * keys, with the ABI taken from DeviceAbi.
 */
package com.dorrarix.sdk.utils;

import android.os.Build;

import java.util.Properties;

/**
 * The device's build properties and the app's version.
 */
public class DeviceUtils {

    public static Properties getDeviceProperties() {
        Properties properties = new Properties();
        // String.valueOf turns a null version name into "null", because Properties rejects null
        // values.
        properties.setProperty("versionName", String.valueOf(ApplicationUtil.getVersionName()));
        // Holds "0" when the version lookup failed.
        properties.setProperty("versionCode", String.valueOf(ApplicationUtil.getVersion()));
        properties.setProperty("manufacturer", Build.MANUFACTURER);
        properties.setProperty("brand", Build.BRAND);
        properties.setProperty("model", Build.MODEL);
        properties.setProperty("device", Build.DEVICE);
        properties.setProperty("product", Build.PRODUCT);
        properties.setProperty("hardware", Build.HARDWARE);
        properties.setProperty("board", Build.BOARD);
        properties.setProperty("fingerprint", Build.FINGERPRINT);
        properties.setProperty("release", Build.VERSION.RELEASE);
        properties.setProperty("sdk", String.valueOf(Build.VERSION.SDK_INT));
        properties.setProperty("abi", DeviceAbi.getAbiName());
        return properties;
    }
}
