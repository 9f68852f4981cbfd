/*
 * Posts to the local server's /api/download handler. An https URL of an APK on the ApiServer is
 * saved in the APK folder under the digest of the URL, and an install activity is started. A web
 * link is opened as an activity, while a file: URL is refused with error_code -1 and starts
 * nothing.
 */
package com.dorrarix.sdk.server;

import android.content.Intent;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.utils.DigestUtil;
import com.dorrarix.sdk.utils.SystemTool;

import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadHandlerTest extends ServerTestBase {

    @Test
    public void downloadsAnApkByUrlAndInstallsIt() throws Exception {
        // Only this test needs the ApiServer, which serves the APK.
        ApiStandIn.start();
        String url = ServerUrls.getFilesBaseUrl() + "/media/update/ztv.apk";
        // error_code 0 comes back before the download finishes, so the install activity is awaited
        // below.
        assertEquals(0, post("/api/download", "url=" + URLEncoder.encode(url, "UTF-8")).getInt("error_code"));

        ApiStandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(SystemTool.getApkDir(app), DigestUtil.digest(url) + ".apk").isFile());
    }

    @Test
    public void opensWebLinksOnly() throws Exception {
        // The URL is form-encoded, and the started activity carries it decoded.
        assertEquals(0, post("/api/download", "url=https%3A%2F%2Fztv.test%2Fhelp").getInt("error_code"));
        assertEquals("https://ztv.test/help", shadowOf(app).getNextStartedActivity().getDataString());

        String file = "file://" + new File(app.getFilesDir(), "notes.txt");
        assertEquals(-1, post("/api/download", "url=" + URLEncoder.encode(file, "UTF-8")).getInt("error_code"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
