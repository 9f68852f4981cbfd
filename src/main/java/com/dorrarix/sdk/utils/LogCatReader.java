/*
 * Runs logcat as a child process and gathers its output into one string.
 */
package com.dorrarix.sdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogCatReader {

    /** The last lines of this process's logcat. */
    public static String read() throws IOException {
        // -d dumps the log and exits, -t 500 keeps the last 500 lines, and --pid limits the output
        // to this process.
        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500",
                "--pid", String.valueOf(android.os.Process.myPid())});
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) sb.append(line).append('\n');
        reader.close();
        return sb.toString();
    }
}
