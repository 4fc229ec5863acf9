/*
 * Keeps a single process-wide watcher of the Wi-Fi radio and passes each state change to
 * registered listeners. getInstance builds the instance on the application context. Construction
 * fetches the WifiManager and registers a receiver for state-changed broadcasts. Each broadcast
 * reads the current state from the manager and calls every listener in list order. The static
 * unregisterReceiver tears this down and clears the instance, so the next getInstance starts
 * fresh.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenrinor.analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class WifiController {

    /**
     * Receives a WifiManager WIFI_STATE_* value, both when added and on each state-changed
     * broadcast.
     */
    public interface OnWifiStateChangeListener {
        void onWifiStateChanged(int state);
    }

    private WifiManager mWifiManager;
    private BroadcastReceiver mWifiStateReceiver;

    /**
     * Null until getInstance first runs, and again after unregisterReceiver.
     */
    private static WifiController mInstance = null;
    /**
     * Kept in registration order; duplicates are refused on add, so each listener is called at
     * most once per change.
     */
    private List<OnWifiStateChangeListener> mOnWifiStateChangeListeners = new ArrayList<OnWifiStateChangeListener>();

    private WifiController(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        registerReceiver(context);
    }


    private void notifyAllListener(int wifiState) {
        if (!mOnWifiStateChangeListeners.isEmpty()) {
            for (int i = 0; i < mOnWifiStateChangeListeners.size(); i++) {
                mOnWifiStateChangeListeners.get(i).onWifiStateChanged(wifiState);
            }
        }
    }

    private void registerReceiver(Context context) {
        mWifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("WifiController", intent.getAction());
                // The state comes from WifiManager rather than the intent extra, so listeners get
                // the state current at delivery.
                notifyAllListener(mWifiManager.getWifiState());
            }
        };
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        try {
            context.getApplicationContext().registerReceiver(mWifiStateReceiver, wifiFilter);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * The finally block drops the instance even if unregistering throws, so a later getInstance
     * registers a new receiver. Listeners held by the old instance are lost.
     */
    public static void unregisterReceiver(Context context){
        if(mInstance!=null&&mInstance.mWifiStateReceiver!=null){
            try {
                context.getApplicationContext().unregisterReceiver(mInstance.mWifiStateReceiver);
            }catch (Exception e){
                //ignore
            }finally {
                mInstance=null;
            }
        }
    }

    public static WifiController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WifiController(context.getApplicationContext());
        }
        return mInstance;
    }

    public void addOnWifiStateChangeListener(OnWifiStateChangeListener l) {
        if (!mOnWifiStateChangeListeners.contains(l)) {
            mOnWifiStateChangeListeners.add(l);
            // A new listener gets the current state at once, without waiting for a broadcast.
            l.onWifiStateChanged(mWifiManager.getWifiState());
        }
    }

    public void changeWifiEnabledState(Context context) {
        // Only settled states act: DISABLED turns the radio on and ENABLED turns it off, while
        // DISABLING, ENABLING or any other value change nothing. The event is tracked either way.
        switch (mWifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                mWifiManager.setWifiEnabled(true);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                mWifiManager.setWifiEnabled(false);
                break;
        }
        EventTracker.trackEvent("custom_widget", "switcher", "switcher_wifi");
    }

    public void removeOnWifiStateChangeListener(OnWifiStateChangeListener l) {
        mOnWifiStateChangeListeners.remove(l);
    }

}
