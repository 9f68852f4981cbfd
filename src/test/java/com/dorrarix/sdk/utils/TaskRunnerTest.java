/*
 * Checks that when doInBackground throws, TaskRunner.execute hands that exception to onFail on the
 * main looper's thread and never calls onSuccess.
 */
package com.dorrarix.sdk.utils;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void backgroundFailureReachesTheCallbackOnTheMainLooper() throws Exception {
        // One-element arrays let the anonymous Task store results the test reads afterwards, since
        // captured locals must be effectively final.
        final Throwable[] failure = new Throwable[1];
        final Thread[] thread = new Thread[1];
        final boolean[] succeeded = new boolean[1];
        TaskRunner.execute(new TaskRunner.Task<String>() {
            @Override
            public String doInBackground() {
                throw new IllegalStateException("no device id");
            }

            @Override
            public void onSuccess(String result) {
                succeeded[0] = true;
            }

            @Override
            public void onFail(Throwable e) {
                failure[0] = e;
                thread[0] = Thread.currentThread();
            }
        });
        // Polls at most 500 times at 10 ms, about 5 s, and idles the main looper each time so a
        // callback posted to it can run; the loop ends as soon as onFail has recorded the failure.
        for (int i = 0; i < 500 && failure[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("no device id", failure[0].getMessage());
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        assertFalse(succeeded[0]);
    }
}
