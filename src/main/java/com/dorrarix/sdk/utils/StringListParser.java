package com.dorrarix.sdk.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringListParser {

    /** One entry per non-empty line of the text. */
    public static ArrayList<String> parse(String text) {
        ArrayList<String> list = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            if (!TextUtils.isEmpty(line.trim())) list.add(line.trim());
        }
        return list;
    }
}
