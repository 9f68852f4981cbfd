/*
 * Runs the same boot-setting check and app launch as the boot receiver for every broadcast it
 * gets, whatever the action. It marks the launch with a "pref_key_boot_setting" extra instead of
 * "isboot", and logs under the boot receiver's tag and text.
 */
package com.dratatix.ztv.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrarix.sdk.utils.CloudLogger;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.settings.SettingsManager;

public class TimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_TIME_TICK)) {
        }

        CloudLogger.log("OTT/BootReceiver", "onReceive boot completed", true);
        SettingsManager sm = new SettingsManager(context);
        int param = sm.getBootSetting();
        CloudLogger.log("OTT/BootReceiver", "start param---" + param, true);
        // Only a stored setting of 1 launches the app; other values just log.
        if (param == 1) {
            CloudLogger.log("OTT/BootReceiver", "auto start app", true);
            String pkgName = AppMain.getInstance().getPackageName();
            // An empty package name from the application instance falls back to the context's own
            // package.
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = context.getPackageName();
            }
            Intent i = context.getPackageManager().getLaunchIntentForPackage(
                    pkgName);
            // Skipped when the package has no launcher activity.
            if (i != null) {
                i.putExtra("pref_key_boot_setting", true);

                context.startActivity(i);
            }
        }
    }
}
