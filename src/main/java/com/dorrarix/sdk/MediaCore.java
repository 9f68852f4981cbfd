/*
 * Runs command lines and recordings through native methods and reports each outcome to an
 * OnHandleListener. The shared instance from getInstance keeps a running flag and the newest run's
 * wrapper. If no run is active, exec starts runCommand at once; if one is, it calls c4 and starts
 * the new run 2000 ms later on the main thread. runCommand maps c1's int result to a terminal
 * callback. doRecord calls c2, keeps no running state and posts every callback except onBegin
 * through a main-looper Handler.
 */
package com.dorrarix.sdk;

import android.os.Handler;

import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.Logger;
import com.dorrarix.sdk.utils.TaskRunner;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public class MediaCore {

    private static MediaCore instance;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_STOP = 3;

    /**
     * Set true at the start of every runCommand and cleared only by a terminal callback of the
     * current wrapper. A command that never returns therefore keeps exec on its delayed path.
     */
    private boolean running;
    // the listener of the newest run: only its end clears running
    private OnHandleListener current;
    private final ReentrantLock lock = new ReentrantLock();

    public boolean isRun() {
        return running;
    }

    private static final Object INSTANCE_LOCK = new Object();

    public static MediaCore getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new MediaCore();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "MediaCore";
    private Handler handler;


    /**
     * runCommand passes a null listener here, so its outcome reaches the caller's listener only
     * through the returned int.
     */
    public native int c1(String[] commands, OnHandleListener listener);

    public native int c2(String inputPath, String outputPath, OnHandleListener listener);

    public native void c3(boolean isDebug);

    public native void c4();

    public native void c5();

    public native String c6();

    public native String c7();

    public native String c8();

    public native String c9();

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(ApplicationUtil.getContext().getMainLooper());
        }
        return handler;
    }

    static {
        // Runs once at class initialization, so both libraries are loaded before any native method
        // here can be called. A missing library throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("MediaCore");
    }

    public void exec(String cmd) {
        // Splits on runs of spaces and tabs, so "-i  a.mp4<tab>b.ts" becomes [-i, a.mp4, b.ts]. An
        // argument can't contain a space, and leading whitespace gives an empty first element.
        final String[] commands = cmd.split("[ \\t]+");
        exec(commands, null);
    }

    public void exec(String[] commands){
        exec(commands, null);
    }

    public void exec(String cmd, final OnHandleListener listener) {
        final String[] commands = cmd.split("[ \\t]+");
        exec(commands, listener);
    }

    /**
     * When nothing is running, runCommand executes synchronously on the caller's thread up to
     * TaskRunner.execute. While a run is active, each call schedules its own delayed start, so two
     * calls within the 2000 ms both start once the delay ends.
     */
    public void exec(final String[] commands, final OnHandleListener listener) {
        if (running) {
            try {
                // stop the running command, then start the new one after a delay
                c4();
                // The delay is fixed: runCommand sets running true again whether or not the
                // earlier command has ended by then.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runCommand(commands, listener);
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            runCommand(commands, listener);
        }

    }

    /**
     * Replacing current makes older wrappers stale. If run A ends with a stop after run B has
     * started, A's onCancel finds current == B and leaves running true for B.
     */
    private void runCommand(final String[] commands, final OnHandleListener listener) {
        running = true;
        // Clears running on each terminal callback of the newest run before forwarding it. Only
        // onInfo is posted to the main thread; the others run on the thread that calls them.
        final OnHandleListener callback = new OnHandleListener() {
            @Override
            public void onBegin() {
                if (listener != null) listener.onBegin();
            }

            @Override
            public void onInfo(final String message) {
                if (listener != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInfo(message);
                        }
                    });
                }
            }

            @Override
            public void onFail(final String message) {
                if (current == this) running = false;
                if (listener != null) {
                    listener.onFail(message);
                }
            }

            @Override
            public void onSuccess() {
                if (current == this) running = false;
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (current == this) running = false;
                if (listener != null) listener.onCancel();
            }
        };

        current = callback;
        callback.onBegin();
        TaskRunner.execute(new TaskRunner.Callback() {

            private Integer compute() {
                Logger.debug(TAG, Arrays.toString(commands));
                return c1(commands, null);
            }

            private void handleResult(Integer result) {
                // RESULT_STOP, a command stopped by c4, is reported as onCancel. A null result, or
                // any other code, is reported as onFail with a null message.
                if (result != null && result == RESULT_SUCCESS)
                    callback.onSuccess();
                else if (result != null && result == RESULT_STOP)
                    callback.onCancel();
                else
                    callback.onFail(null);
            }


            @Override
            public Object doInBackground() {
                return compute();
            }

            @Override
            public void onResult(Object result) {
                // Unboxing happens only inside handleResult's comparisons, which check for null
                // first, so a null result does not throw here.
                handleResult((Integer) result);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFail(null);
                error.printStackTrace();
            }
        });
    }

    /**
     * Records from inputPath to outputTSPath without touching running or current, so exec does not
     * wait for a recording and isRun does not reflect one.
     */
    public void doRecord(final String inputPath, final String outputTSPath, final OnHandleListener listener) {
        final OnHandleListener callback = new OnHandleListener() {
            @Override
            public void onBegin() {
                if (listener != null)
                    listener.onBegin();
            }

            @Override
            public void onInfo(final String message) {
                if (listener != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInfo(message);
                        }
                    });
                }
            }

            // Unlike runCommand's wrapper, every terminal callback here is posted. The listener
            // gets it on the main thread, after any onInfo posted earlier.
            @Override
            public void onFail(final String message) {
                if (listener != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(message);
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel();
                        }
                    });
                }
            }
        };
        callback.onBegin();
        TaskRunner.execute(new TaskRunner.Callback() {
            // The native return value is dropped. Success, failure and cancel reach the listener
            // only through the wrapper passed to c2, or as onFail from onError.
            @Override
            public void onResult(Object o) {
            }

            @Override
            public Object doInBackground() {
                return compute();
            }

            private Integer compute() {
                return c2(inputPath, outputTSPath, callback);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFail(null);
                error.printStackTrace();
            }
        });
    }

    /**
     * Both wrappers can pass a null message to onFail, from onError or from a result other than
     * success or stop, so implementations must accept null.
     */
    public interface OnHandleListener {

        /**
         * 开始执行
         */
        void onBegin();

        /**
         * 进度信息
         */
        void onInfo(String message);

        /**
         * 执行失败
         */
        void onFail(String message);

        /**
         * 执行成功
         */
        void onSuccess();

        /**
         * 执行取消
         */
        void onCancel();
    }
}
