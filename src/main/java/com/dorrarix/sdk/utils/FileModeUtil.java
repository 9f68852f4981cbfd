/*
 * Runs the chmod command as a child process and waits for it. Failures are only printed.
 */
package com.dorrarix.sdk.utils;

import java.io.IOException;

public class FileModeUtil {

    public static void chmod(String mode, String path) {
        try {
            Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
