package com.dorrarix.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Paths under the app's data and storage dirs, disk sizes and freeing memory.
 */
public class SystemTool {

    public static String getAppDataPath(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /** A folder under the app's data dir, e.g. "cache". */
    public static File getDir(Context context, String name) {
        return new File(getAppDataPath(context), name);
    }

    public static File getCacheDir(Context context, String name) {
        return mkdirs(new File(context.getCacheDir(), name));
    }

    /** A folder on the app's storage: its external files dir when there is one, else its files dir. */
    public static File getStorageDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        return mkdirs(new File(base != null ? base : context.getFilesDir(), name));
    }

    public static File getApkDir(Context context) {
        return getStorageDir(context, "apk");
    }

    /** The folder downloads and the update apk go to. */
    public static String getDownloadPath(Context context) {
        return getStorageDir(context, "download").getAbsolutePath();
    }

    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The folder of that name on each storage volume, with the volume's free size. */
    public static HashMap<String, String> getStoragePaths(Context context, String name) {
        HashMap<String, String> paths = new HashMap<>();
        for (File base : context.getExternalFilesDirs(null)) {
            if (base == null) continue;
            File dir = mkdirs(new File(base, name));
            paths.put(dir.getAbsolutePath(), String.format(Locale.US, "%.2fG", gigabytes(dir, false)));
        }
        if (paths.isEmpty()) {
            File dir = getStorageDir(context, name);
            paths.put(dir.getAbsolutePath(), String.format(Locale.US, "%.2fG", gigabytes(dir, false)));
        }
        return paths;
    }

    /** Total size in GB of the data partition ("data") and of the external storage ("sdcard"). */
    public static HashMap<String, String> getDiskInfo(Context context) {
        HashMap<String, String> info = new HashMap<>();
        info.put("data", String.valueOf(gigabytes(Environment.getDataDirectory(), true)));
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            info.put("sdcard", String.valueOf(gigabytes(Environment.getExternalStorageDirectory(), true)));
        }
        return info;
    }

    /** Kills the other apps' background processes; returns the memory freed, in MB. */
    public static int releaseMemory() {
        Context context = ApplicationUtil.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long before = availableMemory(am);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) continue;
            for (String pkg : process.pkgList) {
                if (!pkg.equals(context.getPackageName())) am.killBackgroundProcesses(pkg);
            }
        }
        return (int) (Math.max(0, availableMemory(am) - before) / (1024 * 1024));
    }

    /** Removes the app's temporary files. */
    public static void cleanUp() {
        FileNameUtil.deleteDir(ApplicationUtil.getContext().getCacheDir());
    }

    private static long availableMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    private static float gigabytes(File path, boolean total) {
        StatFs stat = new StatFs(path.getPath());
        long bytes = total ? stat.getTotalBytes() : stat.getAvailableBytes();
        return bytes / (1024f * 1024f * 1024f);
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
