/*
 * Mirrors Wi-Fi state broadcasts onto one ImageButton: the button is selected while Wi-Fi is
 * enabled and unselected when disabled, and short toasts report the transitions in between.
 * Whoever creates it registers and unregisters it.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ImageButton;
import android.widget.Toast;

public class WifiStateReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiStateReceiver";
    private final Context mContext;
    private final ImageButton mImageButton;

    public WifiStateReceiver(Context context, ImageButton imageButton) {
        this.mContext = context;
        this.mImageButton = imageButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra counts as DISABLED, which unselects the button. Any value outside
            // the four states handled below leaves the button as it is.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                mImageButton.setSelected(true);
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                mImageButton.setSelected(false);
            }else if(wifiState==WifiManager.WIFI_STATE_ENABLING){
                Toast.makeText(context,"opening..", Toast.LENGTH_SHORT).show();
            }else if(wifiState==WifiManager.WIFI_STATE_DISABLING){
                Toast.makeText(context,"closing..", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
