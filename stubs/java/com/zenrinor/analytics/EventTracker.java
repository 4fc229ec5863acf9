// Stand-in for the analytics service behind the app's tracker: events and screens are kept in memory
// and written to the log, nothing leaves the device. The callers use several names; each one records.
package com.zenrinor.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EventTracker {
    public static final List<String> EVENTS = new ArrayList<>();
    private static Context context;

    private EventTracker() {
    }

    public static void init(Context ctx) {
        context = ctx;
        record("init");
    }

    static void record(String... parts) {
        String line = String.join("/", Arrays.asList(parts));
        synchronized (EVENTS) {
            EVENTS.add(line);
        }
        Log.d("EventTracker", line);
    }

    public static void logEvent(String... parts) { record(parts); }
    public static void sendEvent(String... parts) { record(parts); }
    public static void trackEvent(String... parts) { record(parts); }
    public static void track(String... parts) { record(parts); }
    public static void logAction(String... parts) { record(parts); }
    public static void trackAction(String... parts) { record(parts); }
    public static void logLabeledEvent(String... parts) { record(parts); }
    public static void logPage(String page) { record("page", page); }
    public static void logPageView(String page) { record("page", page); }
    public static void logScreen(String page) { record("page", page); }
    public static void sendPageView(String page) { record("page", page); }
    public static void sendScreen(String page) { record("page", page); }
    public static void trackPage(String page) { record("page", page); }
    public static void trackScreen(String page) { record("page", page); }
}
