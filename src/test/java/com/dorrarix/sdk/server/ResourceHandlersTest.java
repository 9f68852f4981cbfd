/*
 * Fetches resources from the local server with GET: a file by absolute path under /files/, a web
 * asset under /web/ from the ott_sdk/web storage folder, and an APK icon as PNG under /thumbnail/.
 * The tests check content types, and that a path leaving the web root or naming a missing APK
 * answers 404.
 */
package com.dorrarix.sdk.server;

import android.graphics.BitmapFactory;

import com.dorrarix.sdk.utils.SystemTool;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ResourceHandlersTest extends ServerTestBase {

    /**
     * Creates the parent folders first, so nested paths such as docs/ work.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    @Test
    public void sendsALocalFile() throws Exception {
        File file = new File(app.getFilesDir(), "docs/read me.txt");
        write(file, "local text");
        // The space goes out as %20, and the reply must still be the file's text.
        assertEquals("local text", get("/files/" + file.getAbsolutePath().replace(" ", "%20")));
        assertEquals(200, status);
        assertEquals("text/plain", connection.getContentType());
    }

    @Test
    public void sendsAWebAssetFromTheWebRootOnly() throws Exception {
        File root = SystemTool.getStorageDir(app, "ott_sdk/web");
        write(new File(root, "index.html"), "<html>home</html>");
        // secret.txt sits in the parent of the web root; the ../ request below must answer 404
        // instead of returning it.
        write(new File(root.getParentFile(), "secret.txt"), "secret");

        assertEquals("<html>home</html>", get("/web/index.html"));
        assertEquals("text/html", connection.getContentType());
        get("/web/../secret.txt");
        assertEquals(404, status);
    }

    @Test
    public void drawsTheIconOfAnApk() throws Exception {
        // the resource apk the build makes is an apk with this app's manifest
        byte[] png = send("GET", "/thumbnail/" + new File("target/resources.ap_").getAbsolutePath(), null, null);
        assertEquals(200, status);
        assertEquals("image/png", connection.getContentType());
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));

        get("/thumbnail/" + app.getFilesDir() + "/none.apk");
        assertEquals(404, status);
    }
}
