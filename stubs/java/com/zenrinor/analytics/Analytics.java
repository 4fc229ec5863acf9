// Stand-in for the second analytics entry point: hands each event to the EventTracker stand-in.
package com.zenrinor.analytics;

public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String category, String action, String label) {
        EventTracker.record(category, action, label);
    }
}
