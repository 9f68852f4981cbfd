/*
 * Exercises the /api/system endpoints of the embedded server through the request helpers and the
 * app object inherited from ServerTestBase. It checks each JSON reply's error_code and data, and
 * the side effects the handler leaves in Robolectric's shadows and in the file system. Success is
 * error_code 0 throughout. The first test covers version, storage, cache cleaning and memory
 * cleaning, and an unknown method. The second reads the message_type extras of the last two
 * broadcasts after clear and device_info. The third uploads files, checks the install activity and
 * the stored APK, then launches a package registered with the shadow package manager.
 */
package com.dorrarix.sdk.server;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.SystemTool;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemHandlerTest extends ServerTestBase {

    @Test
    public void reportsVersionAndStorageAndCleansUp() throws Exception {
        JSONObject version = getJson("/api/system/version");
        assertEquals(0, version.getInt("error_code"));
        // getString turns the stored value into text, so it must match
        // String.valueOf(ApplicationUtil.getVersion()) exactly.
        assertEquals(String.valueOf(ApplicationUtil.getVersion()), version.getJSONObject("data").getString("version"));

        JSONObject storage = getJson("/api/system/sdcard_stat");
        assertEquals(0, storage.getInt("error_code"));
        assertTrue(storage.getJSONObject("data").has("availableBytes"));

        // A file put in the cache dir beforehand shows whether clean_cache really empties it;
        // createNewFile returns false if the file already existed, which fails the test before the
        // call.
        File cached = new File(app.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        assertEquals(0, getJson("/api/system/clean_cache").getInt("error_code"));
        assertFalse(cached.exists());

        JSONObject memory = getJson("/api/system/clean_memory");
        assertEquals(0, memory.getInt("error_code"));
        assertTrue(memory.has("data"));

        // An unknown method name under /api/system is expected to answer with error_code -1.
        assertEquals(-1, getJson("/api/system/no_such_method").getInt("error_code"));
    }

    @Test
    public void sendsClearAndDeviceInfoMessages() throws Exception {
        assertEquals(0, getJson("/api/system/clear").getInt("error_code"));
        JSONObject info = getJson("/api/system/device_info");
        assertEquals(0, info.getInt("error_code"));
        assertTrue(info.getJSONObject("data").length() > 0);

        // The two replies are expected to be the last two broadcasts, clear first, so nothing else
        // may broadcast after them; a missing extra reads as the default 0 and fails.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(8, sent.get(sent.size() - 2).getIntExtra("message_type", 0));
        assertEquals(9, sent.get(sent.size() - 1).getIntExtra("message_type", 0));
    }

    @Test
    public void installsAnUploadedApkAndLaunchesAnApp() throws Exception {
        // A text file upload is expected to be refused with code 4.
        assertEquals(4, upload("/api/system/install", "notes.txt", "text").getInt("error_code"));

        assertEquals(0, upload("/api/system/install", "game.apk", "apk").getInt("error_code"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertTrue(install.getData().getPath().endsWith("/game.apk"));
        assertTrue(new File(SystemTool.getApkDir(app), "game.apk").isFile());

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        // The activity and a MAIN/LAUNCHER filter are registered with the shadow package manager
        // so that run can resolve a launch intent for com.example.game; com.example.none has none
        // and gives -1.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        assertEquals(0, post("/api/system/run", "packageName=com.example.game").getInt("error_code"));
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(-1, post("/api/system/run", "packageName=com.example.none").getInt("error_code"));
    }
}
