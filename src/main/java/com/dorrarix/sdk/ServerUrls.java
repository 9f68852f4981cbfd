/*
 * Builds service URLs by formatting strings around a domain. getDomain fetches the domain from
 * ddabc.c14 once and caches it, or uses a fixed fallback when that call throws. The other URLs
 * take DorraRixCore's device code, local server and API base URL. No argument is URL-encoded.
 */
package com.dorrarix.sdk;

import com.dorrarix.sdk.utils.ApplicationUtil;

import java.util.Locale;

public class ServerUrls {
    /**
     * Public and mutable. A value set before the first getDomain call skips c14, and setting it
     * back to null makes the next call fetch again.
     */
    public static String domain;

    public static String getDomain() {
        if(domain==null){
            try {
                domain = ddabc.c14() ;
            }catch (Exception e){
                // Only an Exception selects the fallback; an Error such as UnsatisfiedLinkError
                // propagates.
                domain = "media-service.example";
            }
        }
        return domain;
    }

    public static String getApiHost() {
        return String.format("api2.%s", getDomain());
    }

    public static String getTestVideoUrl() {
        return String.format("http://files2.%s/media/video/dorrarix.mp4", getDomain());
    }

    public static String getFilesBaseUrl() {
        return String.format("https://files2.%s", getDomain());
    }

    public static String getMediaBaseUrl() {
        return String.format("https://files2.%s/media/", getDomain());
    }

    public static String getCrashReportUrl(String deviceCode, String errorId) {
        return String.format("https://%s/v5/send_crash/%s/%s/", getApiHost(), deviceCode, errorId);
    }

    public static String getDeviceInfoUrl(String deviceCode, String timeMs) {
        return String.format("https://%s/v5/send_device_info/%s/%s/", getApiHost(), deviceCode, timeMs);
    }

    public static String getUpdateUrl() {
        return String.format("https://update2.%s/update/%s", getDomain(), ApplicationUtil.getPackageName());
    }

    public static String getWebPaymentQrUrl(String apiHost) {
        return apiHost + "/v5/web_payment_qr/" + DorraRixCore.getDeviceCode() + "/";
    }

    /**
     * Locale.US keeps %d in ASCII digits. channelId 7 and name News give
     * next=/mobile/chat_channel/7/?name=News, whose own ? stays unescaped.
     */
    public static String getBoxLoginChatUrl(String host, int channelId, String name) {
        return String.format(Locale.US, "%s/v5/box_login/?local_server=%s&targetDeviceCode=%s&next=/mobile/chat_channel/%d/?name=%s",
                host, DorraRixCore.getLocalServer(), DorraRixCore.getDeviceCode(), channelId, name);
    }

    public static String getBoxLoginDashboardUrl(String host) {
        return buildBoxLoginDashboardUrl(host, DorraRixCore.getLocalServer());
    }

    public static String buildBoxLoginDashboardUrl(String host, String localServer) {
        return String.format(Locale.US, "%s/v5/box_login/?local_server=%s&targetDeviceCode=%s&next=/mobile/dashboard/",
                host, localServer, DorraRixCore.getDeviceCode());
    }

    public static String getArticlesListUrl() {
        return DorraRixCore.getApiBaseUrl() + "/v5/get_articles_list/";
    }

    public static String getArticleDetailUrl() {
        return DorraRixCore.getApiBaseUrl() + "/v5/get_article_detail/";
    }
}
