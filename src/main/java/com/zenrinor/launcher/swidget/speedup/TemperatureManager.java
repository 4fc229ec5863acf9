/*
 * Holds one shared instance that estimates device temperature by blending a CPU temperature
 * reading with the latest battery temperature. Register and unregister calls are guarded by a flag
 * so repeated calls do nothing. The same receiver also opens the simple locker on screen-off and
 * the battery screen on power-connect.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zenrinor.launcher.battery.activity.BatteryActivity;
import com.zenrinor.launcher.simplelocker.SimpleLockerActivity;
import com.zenrinor.launcher.simplelocker.utils.PhoneCallReceiver;
import com.zenrinor.launcher.swidget.speedup.provider.CPUTemperatureProvider;

public class TemperatureManager {
    private static final String TAG = "TemperatureManager";
    private static TemperatureManager sInstance;
    private CPUTemperatureProvider mCpuTemperatureProvider;
    private boolean mIsBroadCastRegister;

    private int mBatteryTemperature;
    private BatteryReceive mReceiver;

    private TemperatureManager(Context context) {
        mCpuTemperatureProvider = new CPUTemperatureProvider(context);
    }

    /**
     * Created on the first call; the context passed on later calls is ignored.
     */
    public static TemperatureManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TemperatureManager(context);
        }

        return sInstance;
    }

    public float getCurrentTemperature() {
        float currentTemperature = 0f;
        if (mCpuTemperatureProvider != null) {
            float cpuTemperature = mCpuTemperatureProvider.getData();
            // Weighted 30% CPU and 70% battery. For example, CPU 50 and battery 35 give 15 + 24.5
            // = 39.5. Before any battery broadcast the battery term is 0, so only 15 would be
            // returned.
            currentTemperature = (float) (cpuTemperature * 0.3 + mBatteryTemperature * 0.7);
        }
        return currentTemperature;
    }

    public void registerBatteryBroadcast(Context context) {
        if (!mIsBroadCastRegister) {
            try {
            mIsBroadCastRegister = true;
            IntentFilter localIntentFilter = new IntentFilter();
            // Screen-off opens the simple locker and power-connected the battery lock. Battery-changed
            // is sticky, so a value usually arrives right after registering.
            localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            localIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            localIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            mReceiver = new BatteryReceive();
            context.registerReceiver(mReceiver, localIntentFilter);
            } catch (Exception e) {

            }
        }
    }

    public void unRegisterBatteryBroadcast(Context context) {
        if (mIsBroadCastRegister) {
            try {
            mIsBroadCastRegister = false;
            context.unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
        }
    }

    public class BatteryReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // The extra is in tenths of a degree, and integer division drops the fraction, so
                // 356 becomes 35.
                mBatteryTemperature = (int) bundle.get("temperature") / 10;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && !PhoneCallReceiver.inCall) {
                SimpleLockerActivity.launchIfNeeded(context);
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                BatteryActivity.launchIfCharging(context);
            }

        }

    }
}
