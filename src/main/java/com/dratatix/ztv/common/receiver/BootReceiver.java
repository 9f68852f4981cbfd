/*
 * On boot completion, reads the boot setting, and when it is 1 launches the app's launcher
 * activity with an "isboot" extra. Each step is logged. Any other action is logged and otherwise
 * ignored.
 */
package com.dratatix.ztv.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrarix.sdk.utils.CloudLogger;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.settings.SettingsManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
            CloudLogger.log("OTT/BootReceiver", "onReceive boot completed", true);
            SettingsManager sm = new SettingsManager(context);
            int param = sm.getBootSetting();
            CloudLogger.log("OTT/BootReceiver", "start param---" + param, true);
            // Only a stored setting of 1 launches the app; any other value stops after logging.
            if (param == 1) {
                CloudLogger.log("OTT/BootReceiver", "auto start app", true);
                // Falls back to the receiver context's package when the application instance
                // reports an empty name.
                String pkgName = AppMain.getInstance().getPackageName();
                if (TextUtils.isEmpty(pkgName)) {
                    pkgName = context.getPackageName();
                }
                Intent i = context.getPackageManager().getLaunchIntentForPackage(
                        pkgName);
                // When the package has no launcher activity, nothing is started.
                if (i != null) {
                    i.putExtra("isboot", true);
                    context.startActivity(i);
                }
            }
        } else {
            CloudLogger.log("OTT/BootReceiver", "BootReceiver not fit", true);
        }
    }
}
