package com.dorrarix.sdk.utils;

import com.dratatix.ztv.utils.TimeUtils;

import java.util.ArrayList;

public class StringListParser {

    /**
     * One entry per programme line of the text, as the guide shows it: "HH:mm##title" becomes
     * "HH:mm title" through TimeUtils (the time moved from UTC+8 to the device's zone). Empty
     * lines and lines without a time and title are left out, as the guide leaves them out.
     */
    public static ArrayList<String> parse(String text) {
        ArrayList<String> list = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            String slot = TimeUtils.parseTimeSlots(line.trim()).get(0);
            if (slot != null) list.add(slot);
        }
        return list;
    }
}
