package org.zhgeaits.zgdanmaku.utils;

/**
 * Stand-in for ZGDanmaku's NativeBitmapFactory (the library is not served): the stand-in view
 * draws its text itself, so there is no native library to load.
 */
public class NativeBitmapFactory {
    public static void loadLibs() {
    }
}
