package com.dorrarix.sdk.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which APK file the server installs for which package; when that package has been
 * installed the file is deleted. CoreService registers it for package added/removed.
 */
public class AppInstallOrUnInstallReceiver extends BroadcastReceiver {

    private static final AppInstallOrUnInstallReceiver INSTANCE = new AppInstallOrUnInstallReceiver();

    /** package name -> apk path */
    public final Map<String, String> apkPaths = Collections.synchronizedMap(new HashMap<String, String>());

    public static AppInstallOrUnInstallReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = apkPaths.remove(intent.getData().getSchemeSpecificPart());
        if (path != null && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            new File(path).delete();
        }
    }
}
