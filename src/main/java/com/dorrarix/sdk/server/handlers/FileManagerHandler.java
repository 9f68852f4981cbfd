package com.dorrarix.sdk.server.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.dorrarix.sdk.server.AppInstallOrUnInstallReceiver;
import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.server.PathUtil;
import com.dorrarix.sdk.server.json.JsonHandler;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.SystemTool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件管理器的处理器，内部软件管理不在其中
 *
 */
public class FileManagerHandler extends JsonHandler{
    @Override
    public fi.iki.elonen.NanoHTTPD.Response dispatch(HttpServer.Request request, Map<String, String> urlParams, IHTTPSession session) {
        final String uri = request.getUri();
        final String requestPath = PathUtil.decodePath(session.getUri());
        String pathStr = requestPath;
        int len = Math.min(uri.length(), requestPath.length());
        for(int i = 0; i < len; i++){
            if(uri.charAt(i) != requestPath.charAt(i)){
                pathStr = PathUtil.decodePath(requestPath.substring(i));
                break;
            }
        }

        String method = getParam(session, "method");
        if(method == null){
            return newResponse();
        }
        switch (method) {
            case "cut":
                String targetPath = getParam(session, "targetPath");
                if(!TextUtils.isEmpty(pathStr) && !TextUtils.isEmpty(targetPath) && isOnVolume(pathStr) && isOnVolume(targetPath)){
                    moveEntry(targetPath, pathStr);
                }
                return newResponse();
            case "copy":
                targetPath = getParam(session, "targetPath");
                if(!TextUtils.isEmpty(pathStr) && !TextUtils.isEmpty(targetPath) && isOnVolume(pathStr) && isOnVolume(targetPath)){
                    copyEntry(targetPath, pathStr);
                }
                return newResponse();
            case "delete":
                if (!TextUtils.isEmpty(pathStr)) {
                    if (isOnVolume(pathStr) && FileNameUtil.delete(pathStr)) {
                        putErrorCode(0);
                    } else {
                        putErrorCode(3);
                    }
                    return newResponse();
                }
                // 路径为空时按上传处理
            case "upload":
                uploadFile(session, pathStr);
                break;
        }
        return newResponse();
    }

    @Override
    public fi.iki.elonen.NanoHTTPD.Response serve(HttpServer.Request request, Map<String, String> urlParams, IHTTPSession session) {
        final String uri = request.getUri();
        final String requestPath = PathUtil.decodePath(session.getUri());
        String pathStr = requestPath;
        int len = Math.min(uri.length(), requestPath.length());
        for(int i = 0; i < len; i++){
            if(uri.charAt(i) != requestPath.charAt(i)){
                pathStr = PathUtil.decodePath(requestPath.substring(i));
                break;
            }
        }
        return listDirectory(pathStr);
    }

    private void copyEntry(final String folder, final String file){
        File targetFile = new File(folder);
        if(!targetFile.exists()){
            putErrorCode(2);
            return;
        }
        targetFile = new File(file);
        if(targetFile.isFile()){
            if(FileNameUtil.copyFile(file, folder)){
                putErrorCode(0);
            }else{
                putErrorCode(3);
            }
        }else{
            if(FileNameUtil.copyDirectory(file, folder)){
                putErrorCode(0);
            }else{
                putErrorCode(3);
            }
        }
    }

    private void moveEntry(final String folder, final String file){
        File targetFile = new File(folder);
        if(!targetFile.exists()){
            putErrorCode(2);
            return;
        }

        if(FileNameUtil.move(file, folder)){
            putErrorCode(0);
        }else{
            putErrorCode(3);
        }
    }

    private void uploadFile(IHTTPSession session, final String folder){
        String uploadPathStr = getParam(session,"upload_file");
        if(uploadPathStr != null && isOnVolume(folder)){
            File file = new File(uploadPathStr);
            File dest = new File(folder, file.getName());
            if(!file.renameTo(dest)){
                putErrorCode(-1);
                return;
            }
            String path = dest.getAbsolutePath().toLowerCase();

            if (path.endsWith(".apk")) {
                String packageName = PathUtil.getApkPackageName(
                        context,
                        dest.getAbsolutePath());
                AppInstallOrUnInstallReceiver.getInstance().apkPaths.put(packageName, dest.getAbsolutePath());
                ApplicationUtil.install(dest);

            } else if (path.endsWith(".mp4") || path.endsWith(".mov")) {
                Intent intent = new Intent();
                intent.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
                intent.putExtra("message", Uri.fromFile(dest).toString());
                intent.putExtra("message_type", 10);
                context.sendBroadcast(intent);
            } else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) {
                // 图片无需处理
            }
            putErrorCode(0);
            return;
        }
        putErrorCode(-1);
    }

    private JSONObject toJsonEntry(String name,
                             String path,
                             int type,
                             long size){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("path", path);
            jsonObject.put("type", type);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** Whether the path is one of the volumes that "index" lists, or lies on one. */
    private boolean isOnVolume(String path) {
        try {
            String file = new File(path).getCanonicalPath() + File.separator;
            JSONArray volumes = listVolumes();
            for (int i = 0; i < volumes.length(); i++) {
                if (file.startsWith(new File(volumes.getJSONObject(i).getString("path")).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private JSONArray listVolumes(){
        JSONArray array = new JSONArray();
        String rootPath = SystemTool.getInternalStoragePath();
        JSONObject jsonObject = toJsonEntry("Built-in memory card",
                rootPath, 0, 0);
        array.put(jsonObject);
        StorageManager storageManager = (StorageManager)ApplicationUtil.getContext().getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            Object result = getVolumePathsMethod.invoke(storageManager);
            for (int i=0; i< ((String[])result).length; i++) {
                String path = ((String[])result)[i];
                if(FileNameUtil.isWritable(path+"/ott_tmp")){
                    String[] parts = path.split("/");
                    jsonObject = toJsonEntry(parts[parts.length - 1],
                            path, 0, 0);
                    array.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    private fi.iki.elonen.NanoHTTPD.Response listDirectory(String folder) {
        if(TextUtils.equals(folder, "index")){
            // index 列出所有存储卷
            try {
                getJson().put("data", listVolumes());
                putErrorCode(0);
                return newResponse();
            } catch (JSONException e) {
                e.printStackTrace();
                putErrorCode(1);
                putMessage(e.getMessage());
                return newResponse();
            }
        }else{
            JSONArray jsonArray = new JSONArray();
            File fl = new File(folder);
            try {
                File[] sub = fl.listFiles();
                if (sub == null) {
                    putErrorCode(2);
                    return newResponse();
                }

                Arrays.sort(sub, new Comparator(){
                    public int compare(Object o1, Object o2){
                        return ((File) o1).getName().toLowerCase().compareTo(((File) o2).getName().toLowerCase());
                    }
                });

                if (sub.length > 0) {
                    for (File aSub : sub) {
                        if (aSub.isHidden()) {
                            continue;
                        }
                        JSONObject object;
                        if (aSub.isDirectory()) {
                            object = toJsonEntry(aSub.getName(),
                                    aSub.getPath(), 0, 0);
                        } else {
                            object = toJsonEntry(aSub.getName(),
                                    aSub.getPath(), 1, aSub.length());
                        }
                        jsonArray.put(object);
                    }
                }


                getJson().put("data", jsonArray);
                putErrorCode(0);
            } catch (JSONException e) {
                e.printStackTrace();
                putErrorCode(1);
                putMessage(e.getMessage());
            }
        }
        return newResponse();
    }
}
