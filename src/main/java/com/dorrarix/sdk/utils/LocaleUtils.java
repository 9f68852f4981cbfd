/*
 * Stores the chosen language index in the SDK's store under one key and maps it to a Locale
 * through the LOCALES table. getLocale resolves the null entry to the system locale, and
 * setLanguage writes the index before it applies the locale.
 */
package com.dorrarix.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dorrarix.sdk.DorraRixCore;

import java.util.Locale;

/**
 * The app language: 0 follows the system, 1 English, 2 Chinese (the order of the language entries).
 */
public class LocaleUtils {

    private static final String KEY_LANGUAGE = "pref_key_language";
    private static final Locale[] LOCALES = {null, Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE};

    public static int getLanguageIndex(Context context) {
        // A stored index outside the table falls back to 0. For example, 5 becomes 0, which
        // follows the system.
        int index = DorraRixCore.getInt(KEY_LANGUAGE, 0);
        return index >= 0 && index < LOCALES.length ? index : 0;
    }

    public static Locale getLocale(Context context) {
        Locale locale = LOCALES[getLanguageIndex(context)];
        // Index 0 has a null entry, which resolves to the system configuration's locale.
        return locale != null ? locale : Resources.getSystem().getConfiguration().locale;
    }

    /** Stores the choice and applies it to the app's resources. */
    public static void setLanguage(Context context, int index) {
        // Stored first, so the getLocale call below reads the new index.
        DorraRixCore.putInt(KEY_LANGUAGE, index);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(getLocale(context));
        // Changes only this Resources object's configuration, so other contexts keep their locale
        // until they update too.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
