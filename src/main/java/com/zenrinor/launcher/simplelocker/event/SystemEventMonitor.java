/*
 * Listens for battery, clock, timezone and system-dialog broadcasts and turns each into calls on
 * one EventListener. The constructor builds and registers the receiver at once, after first
 * pushing battery values and the current time and date so the listener has something to show
 * before any broadcast arrives. The owner must later call unregister with a context able to remove
 * that same receiver.
 */
package com.zenrinor.launcher.simplelocker.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrinor.launcher.battery.util.BatteryHelper;

public class SystemEventMonitor {

    private BroadcastReceiver receiver;

    public SystemEventMonitor(final Context context, final EventListener listener) {

        // A null listener is allowed: every branch checks it, so the receiver then simply drops
        // events.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                switch (intent.getAction()) {
                    case Intent.ACTION_BATTERY_CHANGED:
                        if (listener != null) {
                            listener.onBatteryChanged(intent);
                        }
                        break;
                    case Intent.ACTION_TIME_TICK:
                    // Minute ticks and timezone changes both refresh time and date, since a
                    // timezone change can alter both.
                    case Intent.ACTION_TIMEZONE_CHANGED:
                        if (listener != null) {
                            listener.onTimeChanged(BatteryHelper.formatCurrentTime(context));
                            listener.onDateChanged(BatteryHelper.formatCurrentDateTime(context));
                        }
                        break;
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        if (listener != null) {
                            // Only the reason "homekey" counts; any other reason for closing
                            // system dialogs is ignored.
                            String reason = intent.getStringExtra("reason");
                            if ("homekey".equals(reason)) {
                                listener.onHomeKeyPressed();
                            }
                        }
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The fixed level 10 and temperature 37 are the only values ever sent through
        // onBatteryLevel and onBatteryTemperature; later battery data arrives only as raw intents
        // through onBatteryChanged.
        if (listener != null) {
            listener.onBatteryLevel(10);
            listener.onBatteryTemperature(37);
            listener.onTimeChanged(BatteryHelper.formatCurrentTime(context));
            listener.onDateChanged(BatteryHelper.formatCurrentDateTime(context));
        }
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregister(final Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
