// Stand-in for the ad SDK's HandlerUtils (missing from the repo): the main-thread Handler that
// callbacks are posted to.
package com.zendanex.adsdk.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtils {
    private static Handler handler;

    private HandlerUtils() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
