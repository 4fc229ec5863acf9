/*
 * Starts and stops location updates for a listener that the caller supplies.
 * registerLocationListener checks the fine-location permission and asks the system LocationManager
 * which of the GPS and network providers are enabled. If the permission is missing or both
 * providers are off, it logs an analytics event and returns false; otherwise it subscribes the
 * listener to each enabled provider. unregisterLocationListener repeats the permission check and
 * then removes that same listener instance.
 */
package com.zenrinor.launcher.weather.setting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.zenrinor.analytics.EventTracker;

public class GeoLoacation {

    /**
     * Both provider flags are static, so a provider check that throws keeps the value from the
     * previous call.
     */
    private static boolean mGpsEnabled = false;
    private static boolean mNetworkEnable = false;
    private static LocationManager lm;

    public static boolean registerLocationListener(Context context, LocationListener listener) {
        Log.d(GeoLoacation.class.getSimpleName(), "gps_loc start");
        // Below API 23, permissions are granted at install time, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The label "perm_6x" marks a missing runtime permission, and "perm" below marks
            // disabled providers.
            EventTracker.logEvent("weather", "weather_locate_failed", "perm_6x");
            return false;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Log.d(GeoLoacation.class.getSimpleName(), "gps_loc permission");

        if (locationManager != null) {
            try {
                mGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                Log.e(GeoLoacation.class.getSimpleName(), ex.toString());
            }
            try {
                mNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                Log.e(GeoLoacation.class.getSimpleName(), ex.toString());
            }
        }
        Log.d(GeoLoacation.class.getSimpleName(), "gps_loc check");

        if (!mGpsEnabled && !mNetworkEnable) {
            EventTracker.logEvent("weather", "weather_locate_failed", "perm");
            return false;
        }
        Log.d(GeoLoacation.class.getSimpleName(), "gps_loc success");

        if (mGpsEnabled) {
            // Updates come at least 300000 ms (5 minutes) apart and only after a move of at least
            // 1000 metres. When both providers are on, the one listener gets fixes from each.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 1000, listener);
        }
        if (mNetworkEnable) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 1000, listener);
        }
        return true;
    }

    public static void unregisterLocationListener(Context context, LocationListener listener) {
        Log.d(GeoLoacation.class.getSimpleName(), "unreg gps_loc start");
        if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager locatinManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // removeUpdates detaches the listener from every provider it was registered with.
        locatinManager.removeUpdates(listener);
        Log.d(GeoLoacation.class.getSimpleName(), "gps_loc permission");
    }

}
