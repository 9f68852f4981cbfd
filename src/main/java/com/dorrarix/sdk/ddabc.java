/*
 * Declares static native entry points with no Java body; c16 is overloaded by parameter type,
 * Context or String. Calling one before a loaded library provides it throws UnsatisfiedLinkError.
 * NativeCore and ServerUrls call several of them.
 */
package com.dorrarix.sdk;

import android.content.Context;

public class ddabc {
    protected native static String c1(String encryptedValue);
    public native static String c10(Context context);
    protected native static int c11(String path, int p2pPort, int port);
    protected native static String c12();
    protected native static int c13();
    public native static String c14();
    protected native static void c15();
    protected native static String c16(Context context);
    protected native static String c16(String info);
    protected native static String c3(String salt, String value);
    protected native static String c4(String salt, String value1, String value2);
    protected native static int c5(String hash, String salt, String value);
    protected native static void c6(String path);
    protected native static String c7(Context context);
    protected native static String c9(String name, int armPack);
}
