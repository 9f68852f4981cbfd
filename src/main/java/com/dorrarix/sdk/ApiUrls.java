/*
 * Maps each endpoint to a configuration key and returns whatever NativeCore.getConfigValue
 * resolves for that key. There are eleven getters, each a one-line lookup with no check, so a null
 * or empty value reaches the caller unchanged.
 */
package com.dorrarix.sdk;

/**
 * Each URL is looked up by name on every call, with no caching here. The result depends on
 * DorraRixCore.getConfigFlag().
 */
class ApiUrls {

    protected static String getRegisterDeviceUrl() { return NativeCore.getConfigValue("registerDeviceUrl"); }
    protected static String getChannelStreamUrl() { return NativeCore.getConfigValue("channelStreamUrl"); }
    protected static String getChannelListUrl() { return NativeCore.getConfigValue("channelListUrl"); }
    protected static String getLicenseUrl() { return NativeCore.getConfigValue("licenseUrl");  }
    protected static String getFlushUrl() { return NativeCore.getConfigValue("flushUrl");  }

    /**
     * These follow the same pattern as the getters above. The string literal is the only link
     * between a getter and its URL, so changing a key changes which value is fetched.
     */
    protected static String getSendRatingUrl() { return NativeCore.getConfigValue("sendRatingUrl");  }
    protected static String getSendSlowUrl() { return NativeCore.getConfigValue("sendSlowUrl");  }
    protected static String getSendWrongUrl() { return NativeCore.getConfigValue("sendWrongUrl");  }
    protected static String getSendBrokenUrl() { return NativeCore.getConfigValue("sendBrokenUrl");  }
    protected static String getSendFavUrl() { return NativeCore.getConfigValue("sendFavUrl");  }
    protected static String getSendRemoveFavUrl() { return NativeCore.getConfigValue("sendRemoveFavUrl");  }

}
