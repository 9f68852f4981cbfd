/*
 * Manages a downloaded splash image kept under the app's splash storage path. saveSplash copies a
 * file there, hasSplash checks whether it exists, and loadSplashDrawable decodes it. When that
 * file is absent, loadSplashDrawable falls back to the bundled raw splash resource. All three
 * methods build the target path the same way, so they agree on which file they mean.
 */
package com.dratatix.ztv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.SystemTool;
import com.dratatix.ztv.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// 开机动画工具
public class SplashUtils {

    public static void saveSplash(final Context context,File src){//传入splash_下载的sdcard位置  并保存到应用内存中去
        try {
            String filePath = SystemTool.getStorageDir(context,"splash").getAbsolutePath()+"splash_new.jpg";
            File dst = new File(filePath);
            // Copy errors are printed and ignored, so the caller gets no signal that saving
            // failed.
            FileNameUtil.copyFile(src,dst);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasSplash(final Context context){
        //判断是否有下载好的splash  没有的话需要手动下载
        boolean has = false;
        try {
            String filePath = SystemTool.getStorageDir(context,"splash").getAbsolutePath()+"splash_new.jpg";
            has = new File(filePath).exists();
        } catch (Exception e) {
            e.printStackTrace();
            // If the path cannot be built, the method reports true, treating an unknown state as
            // present.
            has = true;
        }
        return has;
    }

    //convert file as Drawable
    @SuppressWarnings("deprecation")
    public static BitmapDrawable loadSplashDrawable(final Context context) {
        Bitmap bitmap;
        String newFilePath=null;
        File splashNew = null;
        try {
            newFilePath = SystemTool.getStorageDir(context,"splash").getAbsolutePath()+"splash_new.jpg";
            splashNew = new File(newFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RGB_565 uses two bytes per pixel instead of four, which halves the decoded size. The
        // purgeable and input-shareable flags are deprecated options.
        BitmapFactory.Options bitmapOptions=new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig= Bitmap.Config.RGB_565;
        bitmapOptions.inPurgeable=true;
        bitmapOptions.inInputShareable=true;

        // splashNew stays null when building the path threw, and that case also sends decoding to
        // the raw resource.
        if (splashNew != null && splashNew.exists()) {    //首先检查是否有下载的splash_new.jpg
            bitmap= BitmapFactory.decodeFile(newFilePath,bitmapOptions);
        }else{
            InputStream splash = context.getResources().openRawResource(R.raw.splash);
            bitmap= BitmapFactory.decodeStream(splash, null, bitmapOptions);
            try {
                splash.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // BitmapFactory returns null for a file it cannot decode, and the drawable then wraps no
        // bitmap.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
