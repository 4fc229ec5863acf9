/*
 * A process-wide singleton that tracks whether mobile data is on and lets views toggle it. It
 * reads and writes the state through ConnectivityManager's getMobileDataEnabled and
 * setMobileDataEnabled, which it looks up by reflection, and keeps the last known value in
 * mIsSelected. A receiver registered when the instance is created refreshes that value on each
 * ANY_DATA_STATE broadcast and pushes it to every listener. The static unregisterReceiver drops
 * both the receiver and the instance, so the next getInstance builds and registers a fresh one.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.themelauncher.pokemon.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DataRoamController {

    private ConnectivityManager mConnectivityManager;

    private static DataRoamController mInstance;

    private BroadcastReceiver mDataStateReceiver;

    /**
     * The last known data state. changeDataEnabledState flips it before the system call, and
     * broadcasts or the fallback in setMobileData correct it afterwards.
     */
    private boolean mIsSelected;

    private DataRoamController(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        registerReceiver(context);
    }

    public static DataRoamController getInstance(Context context) {
        if (mInstance == null) {
            // Keeps the application context rather than the caller's, so the singleton is tied to
            // the process and not to a single view.
            mInstance = new DataRoamController(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Only SIM_STATE_READY counts as usable; any exception also yields false.
     */
    private boolean isCanUseSIM(Context context) {
        try {
            TelephonyManager mgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return (TelephonyManager.SIM_STATE_READY == mgr.getSimState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void notifyAllListener(boolean enabled) {
        if (!mOnDataStateChangeListeners.isEmpty()) {
            for (int i = 0; i < mOnDataStateChangeListeners.size(); i++) {
                mOnDataStateChangeListeners.get(i).onDataStateChanged(enabled);
            }
        }
    }

    private List<OnDataStateChangeListener> mOnDataStateChangeListeners = new ArrayList<>();

    public interface OnDataStateChangeListener {
        void onDataStateChanged(boolean isSelected);
    }

    private void registerReceiver(Context context) {
        mDataStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("DataRoamController", intent.getAction());
                // The action is matched by its literal string, the same one added to the filter
                // below.
                if (intent.getAction().equals("android.intent.action.ANY_DATA_STATE")) {
                    mIsSelected = getMobileDataState();
                    notifyAllListener(mIsSelected);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
        try {
            // A failed registration is swallowed; the controller then gets no broadcast updates
            // but still works on direct calls.
            context.getApplicationContext().registerReceiver(mDataStateReceiver, intentFilter);
        } catch (Exception e) {
            // no-ops
        }
    }

    public static void unregisterReceiver(Context context) {
        if (mInstance != null && mInstance.mDataStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(mInstance.mDataStateReceiver);
            } catch (Exception e) {
                // no-ops
            }
            mInstance = null;
        }
    }

    /**
     * A new listener triggers a fresh read that is sent to all listeners, not just the new one. A
     * listener that is already registered is ignored entirely.
     */
    public void addOnDataStateChangeListener(OnDataStateChangeListener onDataStateChangeListener) {
        if (!mOnDataStateChangeListeners.contains(onDataStateChangeListener)) {
            mOnDataStateChangeListeners.add(onDataStateChangeListener);
            mIsSelected = getMobileDataState();
            notifyAllListener(mIsSelected);
        }
    }

    /**
     * With a ready SIM, the state is flipped and shown to listeners before setMobileData runs.
     * Without one, listeners are told false, the status bar collapses and a toast reports there is
     * no SIM.
     */
    public void changeDataEnabledState(Context context) {
        if (isCanUseSIM(context)) {
            mIsSelected = !mIsSelected;
            notifyAllListener(mIsSelected);
            setMobileData(context, mIsSelected);
        } else {
            notifyAllListener(false);
            NotificationUtils.collapseStatusBar(context);
            Toast.makeText(context, R.string.toast_no_sim, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any reflection failure, such as the method not being found or an access error, reports
     * false.
     */
    public boolean getMobileDataState() {
        boolean isMobileDataEnable = false;
        try {
            Class<?> cmClass = mConnectivityManager.getClass();
            Method method = cmClass.getMethod("getMobileDataEnabled");
            isMobileDataEnable = (Boolean) method.invoke(mConnectivityManager);
        } catch (Exception e) {
            Log.e("MobileData", "getMobileDataState");
        }
        return isMobileDataEnable;
    }

    public void removeOnDataStateChangeListener(OnDataStateChangeListener onDataStateChangeListener) {
        mOnDataStateChangeListeners.remove(onDataStateChangeListener);
    }

    /**
     * If the reflective call fails, the real state is read again and sent to listeners, undoing
     * the early flip, and the system data usage screen is opened. NEW_TASK lets it start from a
     * context that is not an activity.
     */
    public void setMobileData(Context context, boolean newState) {
        try {
            Class<?> cmClass = mConnectivityManager.getClass();
            Method method = cmClass.getMethod("setMobileDataEnabled", Boolean.TYPE);
            method.invoke(mConnectivityManager, newState);
        } catch (Exception e1) {
            Log.d("MobileData", "setMobileData");
            try {
                mIsSelected = getMobileDataState();
                notifyAllListener(mIsSelected);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                context.startActivity(intent);
                NotificationUtils.collapseStatusBar(context);
            } catch (Exception e2) {
                // no-ops
            }
        }
    }
}
