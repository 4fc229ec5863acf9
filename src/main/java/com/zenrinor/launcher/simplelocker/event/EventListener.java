/*
 * Callbacks that SystemEventMonitor invokes to push battery readings, formatted time and date, and
 * home-key presses to its owner.
 */
package com.zenrinor.launcher.simplelocker.event;

import android.content.Intent;

public interface EventListener {

    void onBatteryLevel(int level);

    void onBatteryChanged(Intent intent);

    void onTimeChanged(String time);

    void onBatteryTemperature(int temp);

    void onDateChanged(String date);

    void onHomeKeyPressed();
}
