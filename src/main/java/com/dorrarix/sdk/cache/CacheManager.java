/*
 * Keeps one process-wide map of values shared by ints and strings. Every method synchronizes on
 * the single instance.
 */
package com.dorrarix.sdk.cache;

import java.util.HashMap;

/**
 * In-memory key/value cache of ints and strings.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    private final HashMap<String, Object> values = new HashMap<>();

    public static CacheManager getInstance() {
        return instance;
    }

    public synchronized int get(String key, int defValue) {
        Object value = values.get(key);
        // A value of the other type counts as absent. For example, after put("k", 5), get("k",
        // "x") returns "x".
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public synchronized String get(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public synchronized void put(String key, int value) {
        // Ints and strings share the key space, so this replaces a string stored under the same
        // key.
        values.put(key, value);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized void clear() {
        values.clear();
    }
}
