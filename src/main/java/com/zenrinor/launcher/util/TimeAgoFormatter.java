package com.zenrinor.launcher.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.themelauncher.pokemon.R;

/**
 * Formats a past time relative to now: "just now" within a minute, then minutes, hours or days
 * ago, in the device's language.
 */
public class TimeAgoFormatter {

    public static String format(long time, Context context) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - time) < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.time_ago_just_now);
        }
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
