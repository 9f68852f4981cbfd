package com.dorrarix.sdk.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File operations: copy, move, delete, md5 check and file names.
 */
public class FileNameUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean delete(String path) {
        return deleteDir(new File(path));
    }

    public static boolean deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteDir(child);
        }
        return file.delete();
    }

    public static boolean copyFile(File src, File dst) {
        try {
            copy(new FileInputStream(src), new FileOutputStream(dst));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the file into the folder, under its own name. */
    public static boolean copyFile(String src, String dstDir) {
        File file = new File(src);
        return copyFile(file, new File(dstDir, file.getName()));
    }

    /** Copies the folder, with all it holds, into the target folder. */
    public static boolean copyDirectory(String src, String dstDir) {
        File from = new File(src);
        File to = new File(dstDir, from.getName());
        if (!to.isDirectory() && !to.mkdirs()) return false;
        File[] children = from.listFiles();
        if (children == null) return false;
        for (File child : children) {
            boolean ok = child.isDirectory()
                    ? copyDirectory(child.getPath(), to.getPath())
                    : copyFile(child.getPath(), to.getPath());
            if (!ok) return false;
        }
        return true;
    }

    /** Moves the file or folder into the target folder. */
    public static boolean move(String src, String dstDir) {
        File from = new File(src);
        if (from.renameTo(new File(dstDir, from.getName()))) return true;
        boolean copied = from.isDirectory() ? copyDirectory(src, dstDir) : copyFile(src, dstDir);
        return copied && delete(src);
    }

    /** Whether a file can be created at the path. */
    public static boolean isWritable(String path) {
        File file = new File(path);
        try {
            if (file.createNewFile() || file.exists()) {
                return file.delete();
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    public static boolean checkMd5(String path, String md5) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
            in.close();
            return DigestUtil.hex(digest.digest()).equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The text with the characters a file name cannot hold replaced by '_'. */
    public static String sanitize(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /** Opens the URL in the app that shows it. */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationUtil.getContext().startActivity(intent);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
