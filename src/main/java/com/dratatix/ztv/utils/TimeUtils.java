/*
 * Works with daily schedules written as lines of "HH:mm##label" and compares them with the current
 * time of day; also formats epoch times. parseTimeSlots() walks the lines in order. At the first
 * line whose start is not earlier than now, it adds the line before it (or that line itself when
 * it is the first), then that line and every later line not earlier than now, each reformatted by
 * formatTimeSlot(). parseTime() turns HH:mm into a Date on the formatter's base day after a zone
 * shift, and formatTimeSlot() prints the shifted time with the label.
 */
package com.dratatix.ztv.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * 计算符合当前时间的时间段
     */
    public static ArrayList<String> parseTimeSlots(String timeSlots) {

        ArrayList<String> arrayList = new ArrayList<>();

        // Empty input yields a one-element list holding null, not an empty list.
        if (TextUtils.isEmpty(timeSlots)) {
            arrayList.add(null);
            return arrayList;
        }

        String[] ts = timeSlots.split("\n");
        String ns = null;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            // Formatting and reparsing keeps only the HH:mm of the current local time, on the
            // formatter's base day, so it can be compared with parseTime() results.
            Date now = sdf.parse(sdf.format(new Date()));
            for (int i = 0; i < ts.length; i++) {
                try {
                    String[] tss = splitByDelimiter(ts[i], "##");
                    if (tss.length >= 2) {
                        Date b = parseTime(tss[0]);
                        // Lines without a label are skipped, and a ParseException from one line
                        // does not stop the loop.
                        if (now.getTime() <= b.getTime()) {
                            if (ns == null) {
                                ns = i == 0 ? formatTimeSlot(ts[0]) : formatTimeSlot(ts[i - 1]);
                                arrayList.add(ns);
                                if (i > 0) {
                                    arrayList.add(formatTimeSlot(ts[i]));
                                }
                            } else {
                                arrayList.add(formatTimeSlot(ts[i]));
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (ns == null) {
            //所有时间段都过期了，则取最后一个时间段
            arrayList.add(formatTimeSlot(ts[ts.length - 1]));
        }

        return arrayList;
    }

    /**
     * 格式化 time translator
     */
    private static String formatTimeSlot(String name) {

        String[] tss = splitByDelimiter(name, "##");
        // Lines without "##" or without a label give null, and so do unparsable times.
        if (tss.length < 2) {
            return null;
        }

        String s = "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            Date b = parseTime(tss[0]);
            s = sdf.format(b);
            s += " " + tss[1];
        } catch (Exception e) {
            return null;
        }

        return s;
    }

    /**
     * split reads delimiter as a regex; "##" has no special characters, so it splits literally.
     * Trailing empty pieces are dropped, so "08:00##" gives a single element.
     */
    private static String[] splitByDelimiter(String s, String delimiter) {
        return s.split(delimiter);
    }

    public static String formatTime(long time, String pattern) {
        String text = "";
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = TimeZone.getDefault();
            calendar.setTimeInMillis(time);
            // The instant is shifted by the default zone's offset and then formatted in UTC, which
            // gives the default zone's wall time. In UTC+8, time 0 prints as 08:00 on 1970-01-01.
            calendar.add(Calendar.MILLISECOND, timeZone.getOffset(calendar.getTimeInMillis()));

            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            text = sdf.format(calendar.getTime());

        } catch (Exception e) {
            // Any failure, such as an invalid pattern, yields an empty string.
            text = "";
        }

        return text;
    }

    /**
     * 解析 time
     */
    public static Date parseTime(String t) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = sdf.parse(t);
        // 转换成我们当前的时区时间
        int rawOffset = TimeZone.getDefault().getRawOffset();
        // Subtracts eight hours and adds the default zone's raw offset, with daylight saving not
        // included. Example: in UTC+1, "12:00" parses as 12:00 local, and minus 8 h plus 1 h gives
        // 05:00.
        date.setTime(date.getTime() - (60 * 60 * 8 * 1000) + rawOffset);

        //再格式化一遍，日期没用，只要时间，算是所有时间基准
        date = sdf.parse(sdf.format(date));
        return date;
    }
}
