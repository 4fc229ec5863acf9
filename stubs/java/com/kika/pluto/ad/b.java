// Stand-in for the ad SDK's entry point (the code calls it by its shipped letter names): init only
// remembers the context; no ad network is reached.
package com.kika.pluto.ad;

import android.content.Context;

public final class b {
    private static Context context;

    private b() {
    }

    public static void a(Context ctx) {
        context = ctx;
    }
}
