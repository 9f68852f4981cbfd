package com.dorrarix.sdk.utils;

public class DeviceAbi {

    /** ABI folder of the running process, e.g. arm64-v8a, armeabi-v7a, x86_64, x86. */
    public static String getAbiName() {
        String arch = System.getProperty("os.arch", "");
        if (arch.equals("aarch64") || arch.equals("arm64")) return "arm64-v8a";
        if (arch.startsWith("arm")) return "armeabi-v7a";
        if (arch.equals("x86_64") || arch.equals("amd64")) return "x86_64";
        return "x86";
    }
}
