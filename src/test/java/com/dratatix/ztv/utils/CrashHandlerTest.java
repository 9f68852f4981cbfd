/*
 * Checks that an exception nobody catches on a background thread leaves a report file naming it.
 * The test first blocks exits requested from CrashHandler, then starts a throwing thread and polls
 * the app's files directory for a non-empty .crash file. It passes once that file's text holds the
 * exception class and message.
 */
package com.dratatix.ztv.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * After its report the handler ends the process; here that exit is refused, so the test run
     * goes on.
     */
    private static void refuseExitFromCrashHandler() {
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so only exits are affected.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // An exit is refused only when CrashHandler is somewhere on the calling stack; an
                // exit from any other code passes.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().equals(CrashHandler.class.getName())) {
                        throw new SecurityException("exit refused in test");
                    }
                }
            }
        });
    }

    @Test
    public void anUncaughtExceptionLeavesACrashReport() throws Exception {
        refuseExitFromCrashHandler();
        Thread crashing = new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException("channel list broke");
            }
        };
        // Daemon, so a thread left hanging cannot keep the JVM alive.
        crashing.setDaemon(true);
        crashing.start();

        Application app = RuntimeEnvironment.getApplication();
        String report = "";
        // Polls up to 100 times with 50 ms pauses, about 5 seconds in all, and stops early once
        // the message appears.
        for (int i = 0; i < 100 && !report.contains("channel list broke"); i++) {
            File[] files = app.getFilesDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    // An empty file is passed over, so a report that exists but is not yet filled
                    // is read again on a later pass; of several .crash files, the last one listed
                    // wins.
                    if (file.getName().endsWith(".crash") && file.length() > 0) {
                        report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    }
                }
            }
            Thread.sleep(50);
        }
        // The report text is the failure message, so a miss shows what was found.
        assertTrue(report, report.contains("IllegalStateException: channel list broke"));
    }
}
