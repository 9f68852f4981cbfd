/*
 * One shared instance reads and writes ints either in a named private preferences file or in the
 * store DorraRixCore provides.
 */
package com.dorrarix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrarix.sdk.DorraRixCore;

/**
 * Persistent key/value store: the named preferences file, or the SDK's store when the name is null.
 */
public class PreferenceStore {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    public int getInt(String key, int defValue, String name) {
        return preferences(name).getInt(key, defValue);
    }

    public void putInt(String key, int value, String name) {
        // apply commits to memory at once and writes to disk in the background.
        preferences(name).edit().putInt(key, value).apply();
    }

    private SharedPreferences preferences(String name) {
        // A null name selects the SDK's store; any other name selects a private file of that name.
        return name == null ? DorraRixCore.getPreferences()
                : ApplicationUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
