package com.dorrarix.sdk.cache;

import android.content.Context;

import com.dorrarix.sdk.utils.DigestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Raw replies on disk, one file per key under the app's files dir, aged by the file's time.
 */
public class DiskCache {

    private final File dir;

    public DiskCache(Context context) {
        dir = new File(context.getFilesDir(), "disk_cache");
        dir.mkdirs();
    }

    public void put(String key, String value) {
        try {
            OutputStream out = new FileOutputStream(file(key));
            out.write(value.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The value stored under the key, or null when there is none or it is older than ttl ms (-1: never expires). */
    public String get(String key, long ttl) {
        File file = file(key);
        if (!file.isFile() || (ttl != -1 && System.currentTimeMillis() - file.lastModified() > ttl)) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) read += in.read(data, read, data.length - read);
            in.close();
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        return new File(dir, DigestUtil.digest(key));
    }
}
