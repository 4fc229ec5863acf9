/*
 * A button that steps screen brightness through fixed levels and automatic mode by writing system
 * settings, and keeps its icon in line with the current setting. setCurBrightness sorts a raw
 * value into one of three buckets and picks the icon. On each click swtitchBrightMode moves from
 * the current bucket to the next one. updateBrightness polls the settings every 500 ms to pick up
 * changes made elsewhere. Only the constructor that takes attributes sets up the resolver, the
 * click listener and the polling.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analytics.EventTracker;
import com.themelauncher.pokemon.R;

public class BrightnessView extends ImageButton implements View.OnClickListener {

    /**
     * The current bucket: LOW, MID or HIGH, or -1 when automatic or not yet known.
     * swtitchBrightMode branches on this value.
     */
    private int BRIGHTNESS = -1;
    /**
     * 0 and 1 match the system's manual and automatic values for SCREEN_BRIGHTNESS_MODE, so they
     * are compared with and written to that setting directly.
     */
    private static final int MANUAL_BRIGHTNESS = 0;
    private static final int AUTO_BRIGHTNESS = 1;
    private static final int LOW_BRIGHTNESS = 2;
    private static final int MID_BRIGHTNESS = 3;
    private static final int HIGH_BRIGHTNESS = 4;
    /**
     * The mode last applied by this view; it holds 0 (manual) until it is first set.
     */
    private int BRIGHT_MODE;
    private ContentResolver contentResolver;
    /**
     * The last brightness value written or classified; updateBrightness compares the live setting
     * against it.
     */
    private int curBrightness;
    /**
     * Used when SCREEN_BRIGHTNESS is absent; 125 falls in the mid bucket.
     */
    private int defVal = 125;

    /**
     * This constructor does no setup, so there is no resolver, click listener or polling.
     */
    public BrightnessView(Context context) {
        super(context);
    }

    public BrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenBrightness();
        setOnClickListener(this);
        updateBrightness();
    }

    private int getCurBrightness() {

        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, defVal);
    }

    private void initScreenBrightness() {

        contentResolver = getContext().getContentResolver();
        try {
            // Throws SettingNotFoundException if the mode is unset; in that case the icon stays as
            // inflated.
            int brightMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (brightMode == AUTO_BRIGHTNESS) {
                BRIGHT_MODE = AUTO_BRIGHTNESS;
                setImageResource(R.drawable.swidget_switcher_auto_bright);
            } else {
                curBrightness = getCurBrightness();
                // At construction BRIGHT_MODE is still 0, so this writes manual mode, which agrees
                // with the non-automatic value just read.
                setCurBrightnessMode(BRIGHT_MODE);
                setCurBrightness(curBrightness);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The buckets are 0–79 low, 80–159 mid, and anything else, including negatives, high. For
     * example, 150 lands in mid and 250 in high.
     */
    private void setCurBrightness(int brightness) {

        if (brightness >= 0 && brightness < 80) {
            BRIGHTNESS = LOW_BRIGHTNESS;
            setImageResource(R.drawable.swidget_switcher_low_bright);
        } else if (brightness >= 80 && brightness < 160) {
            BRIGHTNESS = MID_BRIGHTNESS;
            setImageResource(R.drawable.swidget_switcher_mid_bright);
        } else {
            BRIGHTNESS = HIGH_BRIGHTNESS;
            setImageResource(R.drawable.swidget_switcher_high_bright);
        }
    }

    /**
     * Writes the mode setting, which needs system-settings write permission; failures are caught
     * and printed. Only automatic mode sets an icon here; in manual mode setCurBrightness sets it
     * afterwards.
     */
    private void setCurBrightnessMode(int mode) {

        switch (mode) {
            case MANUAL_BRIGHTNESS:
                BRIGHT_MODE = MANUAL_BRIGHTNESS;
                try {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AUTO_BRIGHTNESS:
                BRIGHT_MODE = AUTO_BRIGHTNESS;
                try {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setImageResource(R.drawable.swidget_switcher_auto_bright);
                break;
        }
    }

    /**
     * Low writes 150, which setCurBrightness classes as mid, and mid writes 250, classed as high.
     * High switches to automatic and resets BRIGHTNESS to -1, so the next click takes the default
     * branch, writes 70 and lands in low.
     */
    private void swtitchBrightMode() {

        switch (BRIGHTNESS) {
            case LOW_BRIGHTNESS:
                BRIGHT_MODE = MANUAL_BRIGHTNESS;
                curBrightness = 150;
                // The mode is written before the brightness value, so the value applies under
                // manual mode.
                setCurBrightnessMode(BRIGHT_MODE);
                try {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, curBrightness);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setCurBrightness(curBrightness);
                EventTracker.track("custom_widget", "switcher", "switcher_brightness");
                break;
            case MID_BRIGHTNESS:
                curBrightness = 250;
                BRIGHT_MODE = MANUAL_BRIGHTNESS;
                setCurBrightnessMode(BRIGHT_MODE);
                try {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, curBrightness);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setCurBrightness(curBrightness);
                EventTracker.track("custom_widget", "switcher", "switcher_brightness");
                break;
            case HIGH_BRIGHTNESS:
                BRIGHTNESS = -1;
                BRIGHT_MODE = AUTO_BRIGHTNESS;
                setCurBrightnessMode(BRIGHT_MODE);
                EventTracker.track("custom_widget", "switcher", "switcher_brightness");
                break;
            default:
                BRIGHT_MODE = MANUAL_BRIGHTNESS;
                curBrightness = 70;
                setCurBrightnessMode(BRIGHT_MODE);
                try {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, curBrightness);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setCurBrightness(curBrightness);
                EventTracker.track("custom_widget", "switcher", "switcher_brightness");
                break;
        }
    }

    /**
     * Reposts itself every 500 ms on the view's message queue and keeps doing so even when reading
     * the settings fails. It refreshes the icon only in manual mode and only when the value
     * differs from curBrightness; in automatic mode the icon is left alone.
     */
    private void updateBrightness() {

        try {
            int mode = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            int value = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, defVal);
            if (mode == MANUAL_BRIGHTNESS && value != curBrightness) {
                setCurBrightness(value);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBrightness();
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        swtitchBrightMode();
    }
}
