/*
 * Shuts the app down in stages. When an activity is given, it finishes the tracked activities,
 * runs SystemTool cleanup and releases a BaseActivity. It then stops and releases the DorraRixCore
 * SDK and asks the platform to stop CoreService through an explicit intent. exitAppFully does the
 * same and also releases the AppMain instance. killProcessDelayed schedules a hard process kill
 * three seconds later, so a caller can run an exit method first and end the process afterwards.
 */
package com.dratatix.ztv.utils;

import android.app.Activity;
import android.content.Intent;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.CoreService;
import com.dorrarix.sdk.utils.ActivityTracker;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.SystemTool;
import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;

import java.util.concurrent.TimeUnit;

/**
 * Exit app tool
 */
public class AppExitUtils {

    public static void releaseResources() {
        SystemTool.cleanUp();
    }

    /**
     * app退出时，清除所有资源
     *
     * @param activity 当前activity，可为null
     */
    public static void exitApp(Activity activity) {

        // A null activity skips the activity and resource steps, but the core shutdown and the
        // service stop below still run.
        if (activity != null) {
            ActivityTracker.finishAll(activity);
            releaseResources();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).release();
            }
        }


        DorraRixCore.stop();
        DorraRixCore.release();

        // The intent names CoreService in this package. Any exception from building it or from
        // stopService is printed and swallowed, so the method returns normally.
        try {
            Intent intent = new Intent();
            intent.setClass(ApplicationUtil.getContext(), CoreService.class);
            intent.setPackage(ApplicationUtil.getPackageName());
            ApplicationUtil.getContext().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * app退出时，清除所有资源
     *
     * @param activity 当前activity，可为null
     */
    public static void exitAppFully(Activity activity) {

        if (activity != null) {
            ActivityTracker.finishAll(activity);
            releaseResources();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).release();
            }
        }


        DorraRixCore.stop();
        DorraRixCore.release();
        // This is the only step that differs from exitApp. The application singleton is released
        // after the core and before the service is stopped.
        AppMain.getInstance().release();

        try {
            Intent intent = new Intent();
            intent.setClass(ApplicationUtil.getContext(), CoreService.class);
            intent.setPackage(ApplicationUtil.getPackageName());
            ApplicationUtil.getContext().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 3秒后结束当前进程
    public static void killProcessDelayed() {
        // The task runs on TaskRunner after a three-second delay. System.exit(10) is reached only
        // if killProcess returns without ending the process, and onResult does nothing.
        TaskRunner.schedule(new TaskRunner.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
                return true;
            }

            @Override
            public void onResult(Boolean aBoolean) {
            }
        }, 3, TimeUnit.SECONDS);
    }
}
