/*
 * Collects the start_time and period_count entries of the four registered events into one string
 * map, creating the EventStats registry first if needed. Each id used here must match a registered
 * one, or getEvent returns null.
 */
package com.zenrinor.setdefault.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatCollector {
    public static final Map<String, String> collect(Context context) {
        Map<String, String> stats = new HashMap<String, String>();
        EventStats evs = EventStats.getOrCreate(context);

        evs.getEvent("home_key").putStats(stats);
        evs.getEvent("guide_welcome").putStats(stats);
        evs.getEvent("setdefault_failed").putStats(stats);
        evs.getEvent("scroll_launcher").putStats(stats);

        return stats;
    }

}
