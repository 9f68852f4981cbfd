package com.dorrarix.sdk.server.handlers;

import android.text.TextUtils;

import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.net.download.callback.DownloadCallback;
import com.dorrarix.sdk.net.download.callback.DownloadListeners;
import com.dorrarix.sdk.server.AppInstallOrUnInstallReceiver;
import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.server.PathUtil;
import com.dorrarix.sdk.server.json.JsonHandler;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.DigestUtil;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.SystemTool;

import java.io.File;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;

/**
 * 下载URL的处理器，其中安装包会直接进行安装
 *
 */
public class DownloadHandler extends JsonHandler{

    @Override
    public fi.iki.elonen.NanoHTTPD.Response dispatch(HttpServer.Request request, Map<String, String> urlParams, IHTTPSession session) {
        String url = getParam(session, "url");
        if(!TextUtils.isEmpty(url)){
            if(url.endsWith(".apk")){
                String apkPath = DigestUtil.digest(url) + ".apk";
                File apkFile = new File(SystemTool.getApkDir(context), apkPath);
                if(apkFile.exists()){
                    String packageName = PathUtil.getApkPackageName(
                            context,
                            apkFile.getAbsolutePath());
                    AppInstallOrUnInstallReceiver.getInstance().apkPaths.put(packageName, apkFile.getAbsolutePath());
                    ApplicationUtil.install(apkFile);
                }else{
                    Downloader.DownloadBuilder.from(url)
                    .saveTo(SystemTool.getApkDir(context))
                    .fileName(apkPath)
                    .progressListener(new DownloadListeners.ProgressListener() {
                        @Override
                        public void onProgress(int progress, long downloadedBytes, long contentLength) {

                        }
                    }).start(
                            new DownloadCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(String path) {
                                    String packageName = PathUtil.getApkPackageName(
                                            context,
                                            path);
                                    AppInstallOrUnInstallReceiver.getInstance().apkPaths.put(packageName, path);
                                    ApplicationUtil.installFromPath(path);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onFinish() {

                                }
                            }
                    );
                }
            }else if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                // 图片无需处理
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                FileNameUtil.openUrl(url);
            } else {
                // only web links are opened
                return newResponse();
            }
        }

        putErrorCode(0);
        return newResponse();
    }
}
