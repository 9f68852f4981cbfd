/*
 * Deletes the app's internal cache folder, and its external one when present, using the shared
 * application context.
 */
package com.dorrarix.sdk.server;

import android.content.Context;

import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.FileNameUtil;

/**
 * Clears the app's cache folders, internal and external.
 */
public class CacheCleaner {

    public static void clearCache() {
        Context context = ApplicationUtil.getContext();
        FileNameUtil.deleteDir(context.getCacheDir());
        // Android returns null here when external storage is not available.
        if (context.getExternalCacheDir() != null) {
            FileNameUtil.deleteDir(context.getExternalCacheDir());
        }
    }
}
