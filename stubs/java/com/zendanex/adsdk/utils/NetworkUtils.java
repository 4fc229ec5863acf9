// Stand-in for the ad SDK's NetworkUtils (missing from the repo): URL encoding of spaces and
// a count of failed requests.
package com.zendanex.adsdk.utils;

public final class NetworkUtils {
    private static int failedRequests;

    private NetworkUtils() {
    }

    public static String encodeUrl(String url) {
        return url == null ? null : url.trim().replace(" ", "%20");
    }

    public static synchronized void onRequestFailed() {
        failedRequests++;
    }
}
