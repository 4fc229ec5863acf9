// Stand-in for the Facebook app-events logger: activation is only tracked locally.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    private static boolean active;

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }
}
