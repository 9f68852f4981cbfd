/*
 * Becomes the default uncaught-exception handler and, on a crash, writes a report to app-private
 * storage and uploads it before killing the process. init() must run first, because it stores the
 * context and the previous default handler. handleException() gathers device properties and calls
 * saveCrashLog(), which writes properties, stack traces, causes and logcat to a timestamped .crash
 * file and starts a thread that runs sendReport(). The end of the upload, an upload error or a
 * write error each lead to dismissAndExit(). Meanwhile the crashing thread sleeps 15 seconds and
 * calls killProcess(), so whichever path comes first ends the process.
 */
package com.dratatix.ztv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.CoreService;
import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.network.http.rest.Response;
import com.dorrarix.sdk.network.http.rest.ResponseCallback;
import com.dorrarix.sdk.network.http.rest.HttpRequest.RequestTask;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.DeviceUtils;
import com.dorrarix.sdk.utils.LogCatReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "c";

    /**
     * The handler that was in place before init(); it is used only when handleException() declines
     * the exception.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Created lazily, without locking.
     */
    private static CrashHandler ourInstance;

    public static CrashHandler getInstance() {
        if (ourInstance == null) {
            ourInstance = new CrashHandler();
        }
        return ourInstance;
    }

    private CrashHandler() {
    }

    /**
     * Formats the crash file name from the current time, and the pattern puts colons in that name.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
    private Context context;
    /**
     * Replaced as a whole by collectDeviceInfo(); sendReport() reads its versionName entry.
     */
    private Properties deviceInfo = new Properties();
    private String appId;
    /**
     * dismissAndExit() uses currentActivity and dialog only when both are non-null; otherwise it
     * kills the process directly.
     */
    private Activity currentActivity;
    private AlertDialog dialog;

    // 初始化
    public void init(Context context) {
        this.context = context;
        appId = DorraRixCore.getPackageName();
        // The previous handler is captured before it is replaced so uncaughtException() can fall
        // back to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置该CrashHandler为系统默认的UncaughtExceptionHandler
    }

    // 当有未被捕捉的异常时由系统自动调用
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (!handleException(e) && defaultHandler != null) { // 如果自己处理了异常，则不会弹出错误对话框，则需要手动退出app
            defaultHandler.uncaughtException(thread, e);
        } else {
            // Reached when the crash was handled, or when there is no previous handler.
            try {
                // 留出时间给上传报告的线程
                Thread.sleep(15 * 1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            killProcess();
        }
    }

    // 自定义异常处理
    private boolean handleException(Throwable ex) {
        // A null throwable is passed on to the previous handler.
        if (ex == null) {
            return false;
        }
        // appId is fetched again if init() got an empty value; if that call throws, the crash goes
        // to the previous handler.
        if (TextUtils.isEmpty(appId)) {
            try {
                appId = DorraRixCore.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // 收集设备参数信息
        collectDeviceInfo(context);

        // 保存日志文件
        saveCrashLog(ex);

        // true means the report path is responsible for ending the process.
        return true;
    }

    /**
     * Stops the core and CoreService, scoped to appId when known, then kills the process. The
     * second stop has its own catch so a failure there cannot skip the kill; a failure before it
     * ends in the outer catch, which kills the process too.
     */
    private void killProcess() {
        try {
            DorraRixCore.stop();

            Intent intent = new Intent();
            intent.setClass(context, CoreService.class);
            if (!TextUtils.isEmpty(appId)) {
                intent.setPackage(appId);
            }
            context.stopService(intent);
            try {
                DorraRixCore.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * With no activity or no dialog, the process is killed at once. Otherwise changing the message
     * is best-effort, and the dismissal and the kill both run on the UI thread.
     */
    private void dismissAndExit(final AlertDialog dialog) {
        if (currentActivity == null || dialog == null) {
            killProcess();
            return;
        }

        try {
            dialog.setMessage("Aborting...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                killProcess();
            }
        });
    }

    private void collectDeviceInfo(Context ctx) {
        deviceInfo = DeviceUtils.getDeviceProperties();
    }

    private void sendReport(String filePath) {

        // The value stays in place if getDeviceCode() throws an UnsatisfiedLinkError; any
        // Exception switches to the second fallback value.
        String lKey = "12345678901234567890123456789011";
        try {
            lKey = DorraRixCore.getDeviceCode();
        } catch (Exception e) {
            lKey = "12345678901234567890123456789010";
        } catch (UnsatisfiedLinkError e) {
        }
        // The URL is built from the device code and the versionName property collected by
        // collectDeviceInfo().
        String url = ServerUrls.getCrashReportUrl(lKey, deviceInfo.get("versionName").toString());
        // filePath is the bare name from saveCrashLog(); getFileStreamPath resolves it in the
        // app's private files directory, where openFileOutput wrote it.
        File attachFile = ApplicationUtil.getContext().getFileStreamPath(filePath);

        try {
            UploadRequestBuilder body = UploadRequestBuilder.newBuilder().addFile("report.log", attachFile).build();
            RequestTask task = (RequestTask) Downloader.request(url)
                    .setTag("DefaultTag")
                    .setParams(body);
            // Exit is driven from onFinish; onResponse does nothing.
            task.enqueue(new ResponseCallback<String>() {
                @Override
                public void onResponse(Response<String, String> response) {
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    dismissAndExit(dialog);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // 发送出错，仍然需要kill 进程
            dismissAndExit(dialog);
        }
    }

    // 保存日志文件
    private void saveCrashLog(Throwable ex) {

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);

        // 打印异常信息
        pw.write("\n=========printStackTrace()==========\n");
        // The loop below then prints each cause again in full, one after another, down the chain.
        ex.printStackTrace(pw);

        // 打印异常信息
        pw.write("\n\n=========getCause()==========\n");
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        // 打印logcat信息
        pw.write("\n=========printLogCat==========\n");
        try {
            String logcatInfo = LogCatReader.read();
            if (!TextUtils.isEmpty(logcatInfo)) {
                pw.write(logcatInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String result = writer.toString();
        pw.close();

        final String fileName = dateFormat.format(new Date(System.currentTimeMillis())) + ".crash";
        try {
            // MODE_PRIVATE replaces any file with the same name; the properties block is written
            // first and the text report after it.
            FileOutputStream trace = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            deviceInfo.store(trace, "");
            trace.write(result.getBytes());
            trace.flush();
            trace.close();

            // 异步线程中发送报告
            new Thread() {
                @Override
                public void run() {
                    // prepare() gives this thread a Looper for the upload callbacks, and loop()
                    // then blocks this thread from then on.
                    Looper.prepare();
                    sendReport(fileName); // 写入文件后立即发送
                    Looper.loop();
                }
            }.start();
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing report file", e);
            // A write failure skips the upload and goes straight to exit.
            dismissAndExit(dialog);
        }
    }
}
