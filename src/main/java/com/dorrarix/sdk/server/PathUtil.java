package com.dorrarix.sdk.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

public class PathUtil {

    /** URL-decodes a request path; a leading '/' stays. */
    public static String decodePath(String path) {
        return Uri.decode(path);
    }

    /** The package an APK file installs, or null when it cannot be read. */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }
}
