/*
 * Tests the /api/files handler of the local server. A GET on a folder lists it, and a POST whose
 * method is delete, cut, copy or upload acts on a file; every reply carries an error_code. newFile
 * creates files in the app's own folder or on external storage, and the tests check that delete
 * and cut refuse files outside the storage.
 */
package com.dorrarix.sdk.server;

import android.content.Intent;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileManagerHandlerTest extends ServerTestBase {

    /**
     * Creates the folder if needed and writes the text, so for ASCII text the file length equals
     * the text length.
     */
    private File newFile(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    @Test
    public void listsAFolderSortedAndAnswersAMissingOneWithAnErrorCode() throws Exception {
        File folder = new File(app.getFilesDir(), "list");
        newFile(folder, "b.txt", "bb");
        newFile(folder, "A.txt", "a");
        new File(folder, "sub").mkdirs();

        // The absolute path is appended after /api/files/, which gives a double slash such as
        // /api/files//data/....
        JSONObject reply = getJson("/api/files/" + folder.getAbsolutePath());
        assertEquals(0, reply.getInt("error_code"));
        JSONArray data = reply.getJSONArray("data");
        assertEquals(3, data.length());
        // Expected order: A.txt, then b.txt with size 2, then the folder sub with type 0.
        assertEquals("A.txt", data.getJSONObject(0).getString("name"));
        assertEquals(2, data.getJSONObject(1).getLong("size"));
        assertEquals(0, data.getJSONObject(2).getInt("type"));

        // A folder that does not exist answers with error_code 2.
        assertEquals(2, getJson("/api/files/" + folder.getAbsolutePath() + "/none").getInt("error_code"));
    }

    @Test
    public void copiesAndDeletesAFileOnTheStorageOnly() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File file = newFile(new File(storage, "src"), "a.txt", "hello");
        File target = new File(storage, "dst");
        target.mkdirs();
        // the app's own files are not on the storage
        File kept = newFile(app.getFilesDir(), "b.txt", "kept");
        // kept lies in the app's files folder, so deleting it answers 3 and cutting the storage
        // file into its folder answers -1; both files stay where they are.
        assertEquals(3, post("/api/files/" + kept.getAbsolutePath(), "method=delete").getInt("error_code"));
        assertEquals(-1, post("/api/files/" + file.getAbsolutePath(), "method=cut&targetPath=" + kept.getParent()).getInt("error_code"));
        assertTrue(kept.isFile() && file.isFile());

        String path = "/api/files/" + file.getAbsolutePath();
        // Copying into a folder that does not exist answers 2, and copying into an existing one
        // keeps the name a.txt.
        assertEquals(2, post(path, "method=copy&targetPath=" + target + "/none").getInt("error_code"));
        assertEquals(0, post(path, "method=copy&targetPath=" + target).getInt("error_code"));
        assertTrue(new File(target, "a.txt").isFile());

        assertEquals(0, post(path, "method=delete").getInt("error_code"));
        assertFalse(file.exists());
        // A second delete of the now-missing file also answers 3.
        assertEquals(3, post(path, "method=delete").getInt("error_code"));
    }

    @Test
    public void uploadsIntoAFolderAndAnnouncesAVideo() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "up");
        folder.mkdirs();
        // The method goes in the query string here, while the file travels as a multipart form.
        String path = "/api/files/" + folder.getAbsolutePath() + "?method=upload";

        assertEquals(0, upload(path, "note.txt", "some text").getInt("error_code"));
        // 9 is the byte length of "some text".
        assertEquals(9, new File(folder, "note.txt").length());

        assertEquals(0, upload(path, "clip.mp4", "video").getInt("error_code"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast, sent after the .mp4 upload, is checked: it has message type
        // 10 and a file URL.
        Intent message = sent.get(sent.size() - 1);
        assertEquals(10, message.getIntExtra("message_type", 0));
        assertEquals("file://" + new File(folder, "clip.mp4").getAbsolutePath(), message.getStringExtra("message"));
    }
}
