/*
 * Runs the application's onCreate again under two conditions: a process list naming only the
 * ':download' process, after which no service start may be recorded, and a stored language
 * preference, after which the setting button text must read 设置.
 */
package com.dratatix.ztv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.dorrarix.sdk.DorraRixCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {

    @Test
    public void theDownloadServiceProcessStartsNoServices() {
        AppMain app = AppMain.getInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":download", android.os.Process.myPid(), new String[0])));
        // Clears the service starts recorded when the application was first created, so only
        // starts made by this onCreate are seen.
        shadowOf(app).clearStartedServices();
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theStoredLanguageIsAppliedAtStart() {
        AppMain app = AppMain.getInstance();
        // The preference is stored before onCreate so that start-up finds it.
        DorraRixCore.putInt("pref_key_language", 2);
        app.onCreate();
        assertEquals("设置", app.getString(R.string.setting_btn_text));
    }
}
