/*
 * Checks two results of DorraRixCore.init. The device id has 32 characters, differs from the
 * device code, and changes when ANDROID_ID changes. The API base is picked among the ztv.api.N
 * properties by the pref_key_api_server preference, and switchApiServer can change it later.
 */
package com.dorrarix.sdk;

import android.app.Application;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DorraRixCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearSettings() {
        // Cleared after each test so that the loopback addresses set here do not reach other tests
        // in the same JVM.
        System.clearProperty("ztv.api.0");
        System.clearProperty("ztv.api.1");
    }

    @Test
    public void deviceIdentityIsReadFromTheNativeLibraryAndFollowsTheDevice() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DorraRixCore.init(app);
        String id = DorraRixCore.getDeviceId();
        assertEquals(32, id.length());
        assertNotEquals(id, DorraRixCore.getDeviceCode());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1c2b3a4d5e6f7081");
        // There is no second init here, so getDeviceId reads the new ANDROID_ID when it is called.
        assertNotEquals(id, DorraRixCore.getDeviceId());
    }

    @Test
    public void apiServerChoiceSelectsTheConfigValues() {
        System.setProperty("ztv.api.0", "http://127.0.0.1:18080/main");
        System.setProperty("ztv.api.1", "http://127.0.0.1:18081/backup");
        // the choice a dialog stored in the default preferences is the one the core starts with
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_api_server", 1).commit();
        DorraRixCore.init(app);
        // Index 1 selects ztv.api.1, and each URL is that base followed by /channelListUrl and so
        // on.
        assertEquals("http://127.0.0.1:18081/backup/channelListUrl", ApiUrls.getChannelListUrl());

        // After the switch, URLs built later use the ztv.api.0 base; two of them are checked.
        DorraRixCore.switchApiServer(0);
        assertEquals("http://127.0.0.1:18080/main/channelListUrl", ApiUrls.getChannelListUrl());
        assertEquals("http://127.0.0.1:18080/main/registerDeviceUrl", ApiUrls.getRegisterDeviceUrl());
    }
}
