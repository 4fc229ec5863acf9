/*
 * Decides which cooler screen to open from the time of the last clean, stored under "clear_time"
 * in the launcher preferences. If more than 180000 ms have passed, or no time is stored (the
 * default is 0), it opens CpuScanActivity with a "temperature" extra. Otherwise it opens
 * CoolResultActivity with "animAction" set to 99. Both paths add FLAG_ACTIVITY_NEW_TASK, so a
 * Context that is not an Activity can start them. Any exception is printed and swallowed, so
 * callers get no sign that nothing opened.
 */
package com.zenrinor.launcher.tools.cpucooler.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.tools.cpucooler.CoolResultActivity;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.util.NetworkUtils;

public final class CoolerStarter {

    /**
     * Does nothing for a null or finishing activity. Otherwise it lets the window show over the
     * lock screen, dismiss the keyguard, and go full screen.
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reads the current temperature from TemperatureManager only on the scan path.
     */
    public static void startCoolerScreen(Context context) {
        Intent intent;
        try {
            long processClearTime = NetworkUtils.getLong(context, LauncherApp.getPreferencesName(),
                    "clear_time", 0L);
            // a new scan is only offered three minutes after the last clean
            if (System.currentTimeMillis() - processClearTime > 180000L) {
                float temper = TemperatureManager.getInstance(context).getCurrentTemperature();

                intent = new Intent(context, CpuScanActivity.class);
                intent.putExtra("temperature", temper);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("XXXXXX", "startCoolerActivity: " + temper);
                context.startActivity(intent);

            } else {
                intent = new Intent(context, CoolResultActivity.class);
                intent.putExtra("animAction", 99);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starts a copy of the intent that has the same action, component, extras and
                // flags.
                Intent i = new Intent(intent);
                context.startActivity(i);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Follows the same three-minute rule as startCoolerScreen, but passes the caller's temperature
     * instead of asking TemperatureManager.
     */
    public static void startCoolerScreenWithTemp(Context context, float temperature) {
        Intent intent;
        try {
            long processClearTime = NetworkUtils.getLong(context, LauncherApp.getPreferencesName(),
                    "clear_time", 0L);
            if (System.currentTimeMillis() - processClearTime > 180000L) {
                float temper = temperature;

                intent = new Intent(context, CpuScanActivity.class);
                intent.putExtra("temperature", temper);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("XXXXXX", "startCoolerActivity: " + temper);
                context.startActivity(intent);

            } else {
                intent = new Intent(context, CoolResultActivity.class);
                intent.putExtra("animAction", 99);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent i = new Intent(intent);
                context.startActivity(i);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
