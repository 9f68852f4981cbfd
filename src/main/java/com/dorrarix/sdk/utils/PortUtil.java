package com.dorrarix.sdk.utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;

public class PortUtil {

    /** A free port in [min, max], tried from a random start; -1 when all are taken. */
    public static int getPort(int min, int max) {
        int count = max - min + 1;
        int start = new Random().nextInt(count);
        for (int i = 0; i < count; i++) {
            int port = min + (start + i) % count;
            try {
                new ServerSocket(port).close();
                return port;
            } catch (IOException ignored) {
            }
        }
        return -1;
    }
}
