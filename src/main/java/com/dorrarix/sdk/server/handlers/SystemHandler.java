package com.dorrarix.sdk.server.handlers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.dorrarix.sdk.server.AppInstallOrUnInstallReceiver;
import com.dorrarix.sdk.server.CacheCleaner;
import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.server.PathUtil;
import com.dorrarix.sdk.server.json.JsonHandler;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.DeviceUtils;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.SystemTool;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统管理的处理器
 *
 */
public class SystemHandler extends JsonHandler{

    @Override
    public fi.iki.elonen.NanoHTTPD.Response serve(HttpServer.Request request, Map<String, String> urlParams, IHTTPSession session) {
        final String method = urlParams.get("method");
        switch (method) {
            case "version":
                getVersion();
                break;
            case "sdcard_stat":
                getSdcardStat();
                break;
            case "clean_cache":
                cleanCache();
                break;
            case "clear":
                notifyClear();
                break;
            case "device_info":
                sendDeviceInfo();
                break;
            case "clean_memory":
                cleanMemory();
                break;
        }
        return newResponse();
    }

    @Override
    public fi.iki.elonen.NanoHTTPD.Response dispatch(HttpServer.Request request, Map<String, String> urlParams, IHTTPSession session) {
        final String method = urlParams.get("method");
        switch (method) {
            case "uninstall":
                uninstallApp(session);
                break;
            case "run":
                runApp(session);
                break;
            case "install":
                installApk(session);
                break;
            case "apps":
                listApps(session);
                break;
        }
        return newResponse();
    }

    private void installApk(IHTTPSession session){
        String uploadPathStr = getParam(session,"upload_file");
        if(uploadPathStr != null){
            File file = new File(uploadPathStr);
            String name = file.getName().toLowerCase();
            if(!name.endsWith(".apk")){
                putErrorCode(4);
                return;
            }

            File dest = new File(SystemTool.getApkDir(context), name);
            if(file.renameTo(dest)){
                String packageName = PathUtil.getApkPackageName(
                        context,
                        dest.getAbsolutePath());
                AppInstallOrUnInstallReceiver.getInstance().apkPaths.put(packageName, dest.getAbsolutePath());
                ApplicationUtil.install(dest);
                putErrorCode(0);
                return;
            }
        }
        putErrorCode(-1);
    }

    private void sendDeviceInfo(){
        JSONObject data = new JSONObject();
        try {
            Intent intent = new Intent();
            intent.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
            intent.putExtra("message", "");
            intent.putExtra("message_type", 9);
            context.sendBroadcast(intent);

            Properties properties = DeviceUtils.getDeviceProperties();
            for(String name : properties.stringPropertyNames()){
                data.put(name, properties.getProperty(name));
            }
            getJson().put("data", data);
            putErrorCode(0);
        } catch (JSONException e) {
            e.printStackTrace();
            putErrorCode(1);
            putMessage(e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    private void cleanMemory(){
        int freeMem = SystemTool.releaseMemory();
        try {
            getJson().put("data", freeMem);
            putErrorCode(0);
        } catch (JSONException e) {
            e.printStackTrace();
            putErrorCode(1);
            putMessage(e.getMessage());
        }
    }

    private void notifyClear(){
        Intent intent = new Intent();
        intent.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
        intent.putExtra("message", "");
        intent.putExtra("message_type", 8);
        context.sendBroadcast(intent);
        putErrorCode(0);
    }

    private void runApp(IHTTPSession session){
        String packageName = getParam(session,"packageName");
        try{
            if (packageName != null) {
                ApplicationUtil.launch(packageName);
            }
            putErrorCode(0);
        } catch (Exception e) {
            e.printStackTrace();
            putErrorCode(-1);
            putMessage(e.getMessage());
        }
    }

    private void uninstallApp(IHTTPSession session){
        String packageName = getParam(session,"packageName");
        try{
            if (packageName != null) {
                ApplicationUtil.uninstall(packageName);
            }
            putErrorCode(0);
        } catch (Exception e) {
            e.printStackTrace();
            putErrorCode(-1);
            putMessage(e.getMessage());
        }
    }

    private void listApps(IHTTPSession session){
        String systemStr = getParam(session, "system");
        boolean system = TextUtils.equals("true", systemStr);

        try {
            getJson().put("data",
                    ApplicationUtil.getInstalledApps(system));
            putErrorCode(0);
        } catch (JSONException e) {
            e.printStackTrace();
            putErrorCode(1);
            putMessage(e.getMessage());
        }
    }

    private void cleanCache(){
        try {
            File cacheFolder = SystemTool.getDir(ApplicationUtil.getContext(), "cache");
            FileNameUtil.deleteDir(cacheFolder);
            CacheCleaner.clearCache();
            putErrorCode(0);
        }catch(Exception e){
            e.printStackTrace();
            putErrorCode(-1);
            putMessage(e.getMessage());
        }
    }

    private void getVersion(){
        JSONObject object = new JSONObject();
        try {
            object.put("version", ApplicationUtil.getVersion());
            getJson().put("data", object);
            putErrorCode(0);
        } catch (JSONException e) {
            e.printStackTrace();
            putErrorCode(1);
            putMessage(e.getMessage());
        }
    }

    private void getSdcardStat(){
        JSONObject object = new JSONObject();
        long totalBytes = 0;
        long availableBytes = 0;
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBytes = (long) sf.getBlockCount() * sf.getBlockSize();
            availableBytes = (long) sf.getAvailableBlocks() * sf.getBlockSize();
        } else {
            totalBytes = sf.getTotalBytes();
            availableBytes = sf.getAvailableBytes();
        }
        try {
            object.put("totalBytes", totalBytes);
            object.put("availableBytes", availableBytes);
            getJson().put("data", object);
            putErrorCode(0);
        } catch (JSONException e) {
            e.printStackTrace();
            putErrorCode(1);
            putMessage(e.getMessage());
        }
    }
}
