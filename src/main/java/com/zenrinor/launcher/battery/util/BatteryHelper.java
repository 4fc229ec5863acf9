package com.zenrinor.launcher.battery.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.text.format.DateFormat;

import com.themelauncher.pokemon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts, colours and images of the lock screens: clock and date, battery percentage and its
 * colour, the time left until the battery is full, and the blurred wallpaper behind them.
 */
public final class BatteryHelper {
    private static final int LOW_LEVEL = 20;
    private static final int MIDDLE_LEVEL = 50;
    /** Rough charging speed in minutes per percent, by power source. */
    private static final float MINUTES_PER_PERCENT_AC = 1.0f;
    private static final float MINUTES_PER_PERCENT_WIRELESS = 1.5f;
    private static final float MINUTES_PER_PERCENT_USB = 2.5f;
    private static final int WALLPAPER_SCALE = 4;
    private static final int BLUR_RADIUS = 20;

    private BatteryHelper() {
    }

    /** "14:05" or "2:05", following the device's 24-hour setting. */
    public static String formatCurrentTime(Context context) {
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** Weekday and date, e.g. "Monday, March 4". */
    public static String formatCurrentDateTime(Context context) {
        return new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(new Date());
    }

    /** level / scale as a whole percentage from 0 to 100; 0 without a scale. */
    public static int computePercent(int level, int scale) {
        if (scale <= 0 || level < 0) {
            return 0;
        }
        return Math.min(100, Math.round(level * 100f / scale));
    }

    /** Red when low, amber in the middle, green above half. */
    public static int getLevelColor(Resources resources, int percent) {
        if (percent <= LOW_LEVEL) {
            return resources.getColor(R.color.battery_level_low);
        } else if (percent <= MIDDLE_LEVEL) {
            return resources.getColor(R.color.battery_level_middle);
        }
        return resources.getColor(R.color.battery_level_high);
    }

    /**
     * The charging time line: the "full" text once the battery is full, "" when the time can't
     * be told (not plugged in), otherwise the start text followed by the estimated time left.
     */
    public static String buildFullTimeText(Context context, Intent batteryIntent, int percent) {
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        if (status == BatteryManager.BATTERY_STATUS_FULL || percent >= 100) {
            return context.getString(R.string.battery_is_full);
        }
        float minutesPerPercent;
        switch (batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                minutesPerPercent = MINUTES_PER_PERCENT_AC;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                minutesPerPercent = MINUTES_PER_PERCENT_WIRELESS;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                minutesPerPercent = MINUTES_PER_PERCENT_USB;
                break;
            default:
                return "";
        }
        int minutes = Math.max(1, Math.round((100 - percent) * minutesPerPercent));
        String left = minutes >= 60
                ? context.getString(R.string.battery_time_hours_minutes, minutes / 60, minutes % 60)
                : context.getString(R.string.battery_time_minutes, minutes);
        return context.getString(R.string.battery_full_time_start_text) + left;
    }

    /** A copy of the drawable in the colour of the given level. */
    public static Drawable tintDrawable(Resources resources, Drawable drawable, int percent) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(getLevelColor(resources, percent), PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /** A copy of the drawable in plain white, for stages not reached yet. */
    public static Drawable whiteTint(Drawable drawable) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /** The current wallpaper, shrunk and blurred; null when it can't be read. */
    public static Bitmap getBlurredWallpaper(WallpaperManager wallpaperManager) {
        Drawable wallpaper;
        try {
            wallpaper = wallpaperManager.getDrawable();
        } catch (RuntimeException e) {
            return null;
        }
        if (wallpaper == null) {
            return null;
        }
        int width = Math.max(1, wallpaper.getIntrinsicWidth() / WALLPAPER_SCALE);
        int height = Math.max(1, wallpaper.getIntrinsicHeight() / WALLPAPER_SCALE);
        Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        wallpaper.setBounds(0, 0, width, height);
        wallpaper.draw(canvas);
        return com.enrique.stackblur.a_2.a(small, BLUR_RADIUS);
    }
}
