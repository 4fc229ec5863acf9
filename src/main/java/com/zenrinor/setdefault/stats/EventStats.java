/*
 * Process-wide registry of rate-limited StatEvent counters, stored in the private
 * "zenrinor_event_stat" preferences file. getOrCreate builds the single instance on its first call
 * and registers four events, each with a period and limits. getInstance returns null until
 * getOrCreate has run. Callers then look events up by id.
 */
package com.zenrinor.setdefault.stats;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class EventStats {
    private static EventStats instance = null;

    public Map<String, StatEvent> events = new HashMap<String, StatEvent>();

    private EventStats(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("zenrinor_event_stat",
                Context.MODE_PRIVATE);

        // 24 * 3600 * 1000 is one day in milliseconds. The -1 used for guide_welcome means that
        // event's period count never resets.
        registerDefault(prefs, "setdefault_failed", 24 * 3600 * 1000, 2);
        registerDefault(prefs, "home_key", 24 * 3600 * 1000, 2);
        // Limit 1 with step 2: StatEvent turns this into a periodLimit of 1 * 2 + 1 = 3.
        register(prefs, "scroll_launcher", 24 * 3600 * 1000, 1, 2);
        registerDefault(prefs, "guide_welcome", -1, 1);
    }

    public static EventStats getInstance() {
        return instance;
    }

    public static EventStats getOrCreate(Context context) {
        if (instance == null)
            instance = new EventStats(context);

        return instance;
    }

    private void registerDefault(SharedPreferences prefs, String eventId,
                                 int periodMillis, int eventLimit) {
        register(prefs, eventId, periodMillis, eventLimit, 1);
    }

    private void register(SharedPreferences prefs, String eventId, int periodMillis,
                          int eventLimit, int eventStep) {
        StatEvent e = new StatEvent(prefs, eventId, periodMillis, eventLimit, eventStep);
        events.put(eventId, e);
    }

    public StatEvent getEvent(String eventId) {
        return events.get(eventId);
    }

}
