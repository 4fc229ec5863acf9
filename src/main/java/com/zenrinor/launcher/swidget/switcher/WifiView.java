/*
 * An image button that toggles Wi-Fi on click and shows the radio state through its selected flag.
 * The initial flag is read from WifiManager at construction. After that, a WifiStateReceiver keeps
 * the flag in step with broadcasts; it is registered when the view is attached to a window and
 * unregistered on detach.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analytics.EventTracker;

public class WifiView extends ImageButton implements View.OnClickListener {

    private WifiManager mWifiManager;
    private WifiStateReceiver wifiStateReceiver;
    /**
     * A snapshot of isWifiEnabled taken only at construction; later changes reach the view's
     * selected state through the receiver, not through this field.
     */
    private boolean mIsSelected;

    public WifiView(Context context) {
        super(context);
        initWifiManager(context);
    }

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWifiManager(context);
    }

    private void initWifiManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mIsSelected = mWifiManager.isWifiEnabled();
        setSelected(mIsSelected);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    /**
     * Each attach creates a new receiver, so each attach and detach pair registers and unregisters
     * its own instance.
     */
    private void registerReceiver() {
        wifiStateReceiver = new WifiStateReceiver(getContext(), WifiView.this);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(wifiStateReceiver, wifiFilter);
    }

    @Override
    public void onClick(View v) {
        // DISABLED turns Wi-Fi on and ENABLED turns it off; during ENABLING or DISABLING the click
        // does nothing but is still tracked.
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(wifiStateReceiver);
    }
}
