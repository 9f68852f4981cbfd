package com.dorrarix.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the main thread and hands its result or its failure to the task on the main
 * looper. Every callback shape below is a Work: the runner calls doInBackground (for a Task it
 * calls compute, for a Job run), then onSuccess, which goes on to onResult and onPostExecute,
 * or onError, which goes on to onFail and onFailure. A task overrides the names it uses.
 */
public class TaskRunner {

    /** Mode for execute(task, mode): one after another on a single worker. */
    public static final int SERIAL = 1;

    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static <T> void execute(Work<T> task) {
        pool.execute(wrap(task));
    }

    public static <T> void execute(Work<T> task, int mode) {
        (mode == SERIAL ? serial : pool).execute(wrap(task));
    }

    public static <T> void run(Work<T> task) {
        execute(task);
    }

    public static <T> void runAsync(Work<T> task) {
        execute(task);
    }

    public static void runInBackground(BackgroundTask task) {
        execute(task);
    }

    public static <T> void schedule(Work<T> task, long delay, TimeUnit unit) {
        scheduler.schedule(wrap(task), delay, unit);
    }

    private static <T> Runnable wrap(final Work<T> task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.doInBackground();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            task.onSuccess(result);
                        }
                    });
                } catch (final Throwable t) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            task.onError(t);
                        }
                    });
                }
            }
        };
    }

    public abstract static class Work<T> {
        public abstract T doInBackground();

        public void onSuccess(T result) {
            onResult(result);
        }

        public void onResult(T result) {
            onPostExecute(result);
        }

        public void onPostExecute(T result) {
        }

        public void onError(Throwable t) {
            onFail(t);
        }

        public void onFail(Throwable t) {
            onFailure(t);
        }

        public void onFailure(Throwable t) {
            t.printStackTrace();
        }
    }

    public abstract static class Task<T> extends Work<T> {
        @Override
        public T doInBackground() {
            return compute();
        }

        public T compute() {
            return null;
        }
    }

    public abstract static class Job<T> extends Work<T> {
        public abstract T run();

        @Override
        public T doInBackground() {
            return run();
        }
    }

    public abstract static class Callback extends Work<Object> {
    }

    public abstract static class BackgroundTask extends Work<Object> {
    }

    public abstract static class TaskCallback extends Work<Object> {
    }
}
