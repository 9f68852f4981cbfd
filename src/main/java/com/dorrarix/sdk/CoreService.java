/*
 * Runs the SDK's device-side servers for as long as the service is alive. onCreate registers the
 * package receiver and starts the HTTP server on the Wi-Fi address, or on loopback when there is
 * none. It then publishes the server's address in DorraRixCore.localServer and gives the same port
 * to the P2P engine. onDestroy clears that address, stops the server and unregisters the receiver.
 * A start command can also ask for a log upload, which runs on its own thread.
 */
package com.dorrarix.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.network.http.rest.HttpRequest.RequestTask;
import com.dorrarix.sdk.network.http.rest.Response;
import com.dorrarix.sdk.network.http.rest.ResponseCallback;
import com.dorrarix.sdk.server.AppInstallOrUnInstallReceiver;
import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.utils.DeviceUtils;
import com.dorrarix.sdk.utils.LogCatReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The SDK's background service. While it lives it runs the local HTTP server, whose address it
 * hands to DorraRixCore.getLocalServer() and whose port to the P2P engine it starts once
 * (DorraRixCore.stop stops it), and keeps
 * AppInstallOrUnInstallReceiver registered. Started with "intent_method" 1799 it uploads a log:
 * the device properties and logcat.
 */
public class CoreService extends Service {

    /**
     * Value of the intent_method extra that triggers uploadLog; a missing extra reads as 0 and
     * triggers nothing.
     */
    private static final int METHOD_UPLOAD_LOG = 1799;

    /**
     * Set in onCreate and stopped in onDestroy.
     */
    private HttpServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match neither action.
        filter.addDataScheme("package");
        registerReceiver(AppInstallOrUnInstallReceiver.getInstance(), filter);
        // The port actually bound is read back from getListeningPort after start rather than taken
        // from this argument.
        server = new HttpServer(this, getHostAddress(), 0);
        try {
            server.start();
            // Set only after start returns. If start throws, the address stays null and the P2P
            // engine is not started.
            DorraRixCore.localServer = "http://" + server.getHostname() + ":" + server.getListeningPort();
            NativeCore.startP2p(this, server.getListeningPort());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent, hence the check.
        if (intent != null && intent.getIntExtra("intent_method", 0) == METHOD_UPLOAD_LOG) {
            // Reading logcat and writing the file would block the main thread that onStartCommand
            // runs on.
            new Thread() {
                @Override
                public void run() {
                    uploadLog();
                }
            }.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cleared before the server stops so getLocalServer never hands out the address of a
        // stopping server.
        DorraRixCore.localServer = null;
        server.stop();
        unregisterReceiver(AppInstallOrUnInstallReceiver.getInstance());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The Wi-Fi address a phone reaches the box at; without one the server stays on loopback. */
    private String getHostAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        // 0 means Wi-Fi has no IPv4 address.
        if (ip == 0) {
            return "127.0.0.1";
        }
        // The lowest byte is the first octet. For example, 0x0101A8C0 gives 192.168.1.1. The >>>
        // keeps a top octet of 128 or more from turning negative.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >>> 24);
    }

    private void uploadLog() {
        try {
            File file = new File(getCacheDir(), "report.log");
            FileOutputStream out = new FileOutputStream(file);
            // The properties come first, as Properties text, and the raw logcat text follows. The
            // file is rewritten on each upload.
            DeviceUtils.getDeviceProperties().store(out, "");
            // Logcat failures are caught here so the properties part is still uploaded.
            try {
                String logcat = LogCatReader.read();
                if (!TextUtils.isEmpty(logcat)) {
                    out.write(logcat.getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            out.close();

            String url = ServerUrls.getDeviceInfoUrl(DorraRixCore.getDeviceCode(), String.valueOf(System.currentTimeMillis()));
            UploadRequestBuilder body = UploadRequestBuilder.newBuilder().addFile("report.log", file).build();
            RequestTask task = Downloader.request(url)
                    .setTag("DefaultTag")
                    .setParams(body);
            task.enqueue(new ResponseCallback<String>() {
                @Override
                public void onResponse(Response<String, String> response) {
                }
            });
        } catch (Exception e) {
            // Any failure of the whole upload is printed and dropped, and nothing is retried.
            e.printStackTrace();
        }
    }
}
