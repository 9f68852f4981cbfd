/*
 * Static helpers around one application context. setContext must run before any other method,
 * because each of them reads the static context field and would otherwise hit a null reference.
 * The install, uninstall and launch methods start a system activity with an intent.
 * getInstalledApps and getApkInfo query the package manager.
 */
package com.dorrarix.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Holds the app context and does the package tasks: version, install, uninstall, launch, the
 * installed apps and an apk's icon.
 */
public class ApplicationUtil {

    private static Context context;

    public static void setContext(Context context) {
        // Keeps the application context, so holding it statically does not keep an activity alive.
        ApplicationUtil.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    /** The manifest's version name, in the form "a-b-N". */
    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package manager cannot find this package.
            return null;
        }
    }

    /** The manifest's version code. */
    public static int getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the lookup fails, so callers cannot tell that from a real code of 0.
            return 0;
        }
    }

    /** Opens the package installer on the apk, through this app's FileProvider. */
    public static void install(File apk) {
        // The authority is the package name plus ".fileprovider" and must match a FileProvider the
        // app declares; getUriForFile throws IllegalArgumentException for an unknown authority or
        // for a file outside the provider's paths.
        Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity. The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void installFromPath(String path) {
        install(new File(path));
    }

    public static void uninstall(String packageName) {
        // The "package:" URI names the app the system uninstall screen removes.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(String packageName) {
        // The package must have a launchable activity; getLaunchIntentForPackage returns null
        // otherwise.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The installed apps (system apps only when asked): name, package and version of each. */
    public static JSONArray getInstalledApps(boolean system) throws JSONException {
        PackageManager pm = context.getPackageManager();
        JSONArray array = new JSONArray();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // A package without applicationInfo counts as non-system. With system=false only apps
            // without FLAG_SYSTEM are listed; with true only those that have it.
            boolean isSystem = info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (isSystem != system) continue;
            JSONObject app = new JSONObject();
            // Falls back to the package name when there is no application info to read a label
            // from.
            app.put("name", info.applicationInfo == null ? info.packageName : String.valueOf(pm.getApplicationLabel(info.applicationInfo)));
            app.put("packageName", info.packageName);
            app.put("versionName", info.versionName);
            app.put("versionCode", info.versionCode);
            array.put(app);
        }
        return array;
    }

    /** The apk file's package and icon. */
    public static ApkInfo getApkInfo(String path) {
        PackageManager pm = context.getPackageManager();
        // The path must point to a readable apk; getPackageArchiveInfo returns null when it cannot
        // parse the file.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        // Archive info has no source paths set. Setting both to the apk path lets loadIcon read
        // the icon from the archive's resources.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return new ApkInfo(info.applicationInfo.loadIcon(pm));
    }

    /** Whether the app's main process is alive (asked from the service's own process). */
    public static boolean isAppRunning() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            // Matches only a process named exactly like the package, so processes named
            // "package:suffix" do not count.
            if (process.processName.equals(getPackageName())) return true;
        }
        return false;
    }

    /**
     * Carries only the icon read from an apk.
     */
    public static class ApkInfo {
        private final Drawable icon;

        ApkInfo(Drawable icon) {
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }
    }
}
