/*
 * Bridges to ddabc's static native methods. It copies the native libraries from the app's assets
 * into the app data directory and loads one of them, starts and stops P2P on new threads, and
 * reads device identifiers and configuration values. Its only state is a version string in shared
 * preferences, which decides whether loadNativeLibs copies again. startP2pThread passes the path
 * of the copied P2P library, so that copy has to exist first.
 */
package com.dorrarix.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.dorrarix.sdk.utils.DeviceAbi;
import com.dorrarix.sdk.utils.Logger;
import com.dorrarix.sdk.utils.PortUtil;
import com.dorrarix.sdk.utils.SystemTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 调用C层
 */
public class NativeCore {

    /**
     * Each call starts a new thread and returns at once. The try covers only creating and starting
     * that thread, so anything c11 throws goes uncaught on it.
     */
    protected static void startP2pThread(final Context context, final int port) {
        Logger.info("OTT-SDK/NativeCore", "Start P2P........." );
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ddabc.c11(SystemTool.getAppDataPath(context) + "/libs/libp2p.so", PortUtil.getPort(9910, 9950), port);
                }
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected static void stopP2p() {
        Logger.info("OTT-SDK/NativeCore", "Stop P2P........." );
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ddabc.c13();
                }
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startP2p(Context context, int port) {
        startP2pThread(context, port);
    }

    protected static String deriveValue(String salt, String value) {
        return ddabc.c3(salt, value);
    }

    /**
     * Synchronized on the class, so concurrent callers run c7 one at a time. An empty id is logged
     * and still returned. Any length other than 32, such as 33, is logged and gives null.
     */
    protected synchronized static String getDeviceId(Context context) {
        String id = ddabc.c7(context).trim().replace("\n", "");
        if (TextUtils.isEmpty(id)) {
            Logger.error("The device ID is null");
        } else if (id.length() != 32) {
            Logger.error("The device ID is wrong:", id);
            return null;
        }
        return id;
    }

    public static String getDeviceCode(Context context) {
        return ddabc.c10(context);
    }

    protected static String getConfigValue(String name) {
        return ddabc.c9(name, DorraRixCore.getConfigFlag());
    }

    public static String getHttpHost() {
        return getConfigValue("httpHost");
    }

    protected static void loadNativeLibs(Context context) {
        try {
            final String abiName = DeviceAbi.getAbiName();
            final String appClassPath = "libs/" + abiName + "/libDorraRix.so";
            String appDataPath = SystemTool.getAppDataPath(context);
            // Starts true so that the branch that only loads an existing library still stores the
            // version string.
            boolean copied = true;

            // copy the libraries from the assets again when the stored SDK version differs
            if (!TextUtils.equals("20190331", DorraRixCore.getPreferences().getString("ctv_sdk_version", null))) {
                // libDorraRix.so comes from the ABI-specific asset folder, while libp2p.so has a
                // single shared copy.
                copied = copyAsset(appClassPath, "libs/libDorraRix.so", context)
                        & copyAsset("libs/libp2p.so", "libs/libp2p.so", context);
                // The load runs even if a copy failed. prepareTargetFile creates the file before
                // the asset is opened, so a failed copy can leave it empty or partial.
                System.load(new File(appDataPath,"libs/libDorraRix.so").getPath());
            } else {
                File libDorraRix = new File(appDataPath,"libs/libDorraRix.so");
                if(libDorraRix.exists()) {
                    System.load(libDorraRix.getPath());
                } else {
                    // The single & runs both copies even when the first fails, and copied ends
                    // true only if both succeed.
                    copied = copyAsset(appClassPath, "libs/libDorraRix.so", context)
                            & copyAsset("libs/libp2p.so", "libs/libp2p.so", context);
                    System.load(libDorraRix.getPath());
                }
            }
            // Written only after loading succeeds and every copy succeeded (a failed copy removes
            // it). If loading throws, the version is not stored and the next start copies again.
            DorraRixCore.getPreferences().edit().putString("ctv_sdk_version", copied ? "20190331" : null).apply();

        } catch (Exception e) {
            // Only Exception is caught here. An UnsatisfiedLinkError from System.load is an Error
            // and propagates to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the destination under the app data path. Failures are printed and returned as
     * false, and the caller continues.
     */
    private static boolean copyAsset(String in, String out, Context context) {
        try {
            File destFile = prepareTargetFile(out, context);
            try (InputStream is = new BufferedInputStream(context.getAssets().open(in));
                 FileOutputStream os = new FileOutputStream(destFile)) {
                copyStream(is, os);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes any existing file, then creates the parent directories and an empty file. The
     * boolean results of delete, mkdirs and createNewFile are not checked.
     */
    private static File prepareTargetFile(String name, Context context) throws IOException {
        String appBasePath = SystemTool.getAppDataPath(context);
        File destFile = new File(appBasePath, name);
        if (destFile.exists()) {
            destFile.delete();
            Logger.debug("OTT-SDK/NativeCore", "delete " + destFile.getPath());
        } else {
            Logger.debug("OTT-SDK/NativeCore", destFile.getPath() + " not found");
        }

        new File(destFile.getParent()).mkdirs();
        destFile.createNewFile();
        return destFile;
    }

    /**
     * Copies in 2048-byte chunks until read returns -1, then flushes and closes both streams.
     * copyAsset's try-with-resources closes them again, or closes them first if a read or write
     * throws.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        int bufferSize = 2048;
        byte[] buffer = new byte[bufferSize];
        while (true) {
            int size = in.read(buffer, 0, bufferSize);
            if (size == -1) break;
            out.write(buffer, 0, size);
        }
        in.close();
        out.flush();
        out.close();
    }
}
