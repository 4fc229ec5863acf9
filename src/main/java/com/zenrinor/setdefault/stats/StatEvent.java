/*
 * Counter for one event id, kept in SharedPreferences under keys prefixed with the id: a
 * per-period count, a total count and the period start time. Every path that reads counts calls
 * loadIfNeeded first, which loads stored values once and zeroes the period count when the period
 * has expired. record increments the counts and saves, shouldSkip applies the limit and step, and
 * putStats reports the age and the period count.
 */
package com.zenrinor.setdefault.stats;

import android.content.SharedPreferences;

import java.util.Map;

public class StatEvent {
    private SharedPreferences prefs;

    private String eventId = null;
    private boolean loaded = false;
    private int periodCount = 0;
    private int totalCount = 0;
    private int periodLimit = 0;
    private long startTime = 0;

    // default one day
    private int periodMillis = 24 * 3600 * 1000;
    private int periodStep = 1;

    /**
     * periodLimit is one more than the limit multiplied by the step. Limit 2 with step 1 gives 3,
     * and limit 1 with step 2 also gives 3. A step of 1 or less leaves periodStep at 1.
     */
    StatEvent(SharedPreferences prefs, String eventId, int periodMillis, int eventLimit,
              int eventStep) {
        this.prefs = prefs;
        this.eventId = eventId;
        this.periodMillis = periodMillis;
        if (eventStep > 1) {
            this.periodStep = eventStep;
            this.periodLimit = eventLimit * eventStep + 1;
        } else {
            this.periodLimit = eventLimit + 1;
        }
    }

    public Map<String, String> putStats(Map<String, String> stats) {
        loadIfNeeded();
        stats.put(eventId + ".start_time", describeAge());
        stats.put(eventId + ".period_count", Integer.toString(periodCount));

        return stats;
    }

    public void record() {
        loadIfNeeded();

        periodCount++;
        totalCount++;

        // A new period starts on the first record or once the old period has passed. With -1 the
        // first start time is kept forever.
        if (startTime == 0 || (periodMillis != -1
                && startTime + periodMillis < System.currentTimeMillis()))
            startTime = System.currentTimeMillis();

        // Saves on every record up to periodLimit, then only when the count is a multiple of 10.
        // Counts in between exist only in memory until a later save.
        if (periodCount <= periodLimit || periodCount % 10 == 0) {
            save();
        }
    }

    /**
     * True once the period count reaches periodLimit, or when the count is not a multiple of
     * periodStep. With limit 3 and step 2, counts 0 and 2 pass, while 1 and anything from 3 up are
     * skipped.
     */
    public boolean shouldSkip() {
        loadIfNeeded();

        return periodCount >= periodLimit || periodCount % periodStep != 0;
    }

    public void save() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(eventId + ".start_time", startTime);
        editor.putInt(eventId + ".total_count", totalCount);
        editor.putInt(eventId + ".period_count", periodCount);
        editor.commit();
    }

    /**
     * Preferences are read only once per instance, and absent keys leave the zero defaults. The
     * expiry check runs on every call, so a period that lapses while the process lives is reset
     * here, in memory only, until the next save.
     */
    public void loadIfNeeded() {
        if (!loaded) {
            if (prefs.contains(eventId + ".start_time")) {
                startTime = prefs.getLong(eventId + ".start_time", 0);
                totalCount = prefs.getInt(eventId + ".total_count", 0);
                periodCount = prefs.getInt(eventId + ".period_count", 0);
            }
            loaded = true;
        }

        if (periodCount > 0 && periodMillis != -1
                && startTime + periodMillis < System.currentTimeMillis())
            periodCount = 0;
    }

    /**
     * Formats the time since startTime as truncated seconds, minutes, hours or days; for example,
     * 90000 ms gives "1 m". Returns "never" when no start time is set or when the start time lies
     * in the future.
     */
    public String describeAge() {
        long elapsedTime = System.currentTimeMillis() - startTime;

        if (elapsedTime >= 0 && startTime != 0) {
            if (elapsedTime < 60 * 1000) {
                return String.format("%d s", (int) (elapsedTime / 1000));
            } else if (elapsedTime < 60 * 60 * 1000) {
                return String.format("%d m", (int) (elapsedTime / (60 * 1000)));
            } else if (elapsedTime < 24 * 60 * 60 * 1000) {
                return String.format("%d h", (int) (elapsedTime / (60 * 60 * 1000)));
            } else {
                return String.format("%d d", (int) (elapsedTime / (24 * 60 * 60 * 1000)));
            }
        } else {
            return "never";
        }
    }

    @Override
    public String toString() {
        return "id:" + eventId + ", event count:" + periodCount + "/" + totalCount;
    }


}
