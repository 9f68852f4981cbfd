/*
 * Holds two shared Locale.US formatters, one for hour and minute and one for full date and time,
 * and fills a string resource's format specifier with the app name.
 */
package com.dratatix.ztv.utils;

import android.content.Context;

import com.dratatix.ztv.AppMain;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatUtils {

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static String formatStringRes(Context context, int resId) {
        try {
            // The resource string is used as a format pattern with the app name as its single
            // argument, so "Welcome to %s" becomes "Welcome to " followed by the name. Any failure
            // yields an empty string.
            return String.format(AppMain.get(context).getString(resId), AppMain.get(context).appName);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
