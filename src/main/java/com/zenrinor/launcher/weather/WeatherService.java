/*
 * Keeps the located city's weather fresh and supplies its coordinates. onCreate publishes the
 * instance for getInstance, builds the model's client, refreshes once and starts a timer that
 * every 10 minutes posts MSG_REFRESH_CURRENT_CITY to mHandler, which refreshes and checks the
 * weather notification. Coordinates come either from the platform location listener registered by
 * checkLocation or from an HTTP lookup by IP, used while the located city still has latitude
 * -1000. Both end in onLocationSuccess, which writes them into the shared WeatherModel and
 * requests weather. onDestroy undoes the timer, pending messages, location listener and request
 * queue.
 */
package com.zenrinor.launcher.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.setting.GeoLoacation;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService extends Service {

    /**
     * 10 * 60 * 1000 = 600,000 ms, used both as the first delay and as the period of the refresh
     * timer.
     */
    private static final int MAX_WEATHER_DATA_CHECK = 1000 * 60 * 10;
    private static final int MSG_REFRESH_CURRENT_CITY = 0;
    private static final String URL_IP_LOCATION = "http://location.weather-service.example/location";
    private static WeatherService mInstance = null;
    private LocationManager mLocationManager;
    private RequestQueue mRequestQueue;
    private Timer mTimer;
    /**
     * Timer tasks run on the timer's own thread; posting a message here moves the refresh onto the
     * thread this handler was created on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_CURRENT_CITY:
                    updateCurrentCityWeather();
                    NotificationUtils.checkWeatherNotification(getApplicationContext());
                    break;
            }
            return true;
        }
    });
    /**
     * Handles only the first fix: after forwarding the coordinates it unregisters itself, so
     * another checkLocation is needed for a further fix.
     */
    private LocationListener mGpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            onLocationSuccess(lat, lon);
            EventTracker.trackEvent("weather", "weather_locate_success", "gps");
            Log.d("WeatherService", "WEATHER_STATUS_SUCCESS");
            GeoLoacation.unregisterLocationListener(WeatherService.this, this);
            Log.d(getClass().getSimpleName(), "gps_loc"+location.toString());
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Expects JSON with numeric "latitude" and "longitude"; if either is missing or not a number,
     * the failure is tracked and no coordinates are applied.
     */
    private Response.Listener<String> mIpLocationListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                double lat = obj.getDouble("latitude");
                double lon = obj.getDouble("longitude");
                onLocationSuccess(lat, lon);
                EventTracker.trackEvent("weather", "weather_locate_success", "ip");
                Log.d("WeatherService", response);
            } catch (JSONException e) {
                EventTracker.trackEvent("weather", "weather_locate_failed", "ip_param");
                Log.e("WeatherService", e.getMessage(), e);
            }
        }
    };

    public WeatherService() {
    }

    /**
     * Null until onCreate has run; WeatherModel.updateWeather checks for that before asking about
     * location providers.
     */
    public static WeatherService getInstance() {
        return mInstance;
    }

    /**
     * Errors are only tracked and logged, so the located city keeps its -1000 coordinates and the
     * next timer tick tries the lookup again.
     */
    private void ipLocation() {
        // Reuses one request queue for the lifetime of the service.
        StringRequest request = new StringRequest(URL_IP_LOCATION, mIpLocationListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventTracker.trackEvent("weather", "weather_locate_failed", "ip_network");
                        Log.e("WeatherService", error.getMessage(), error);
                    }
                });
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(request);
    }

    /**
     * Does nothing unless the located city has an entry. The coordinates are saved before the
     * fetch so they survive a restart, and updateWeather now sees real coordinates and sends a
     * request.
     */
    private void onLocationSuccess(double lat, double lon) {
        Log.d("WeatherService", "onLocationSuccess");
        WeatherModel weatherModel = WeatherModel.getInstance();
        City city = weatherModel.getCityById("__current_city");
        if (city != null) {
            city.lat = lat;
            city.lon = lon;
            WeatherModel.getInstance().saveCities();
            Log.d("WeatherService", "saveCities");
            WeatherModel.CityWeather weather = weatherModel.updateWeather("__current_city");
            weather.status = WeatherModel.CityWeather.WEATHER_STATUS_SUCCESS;
            Log.d("WeatherService", "updateWeather");
        }
    }

    /**
     * getWeather may itself start a fetch. A located city still at latitude -1000 triggers the IP
     * lookup; otherwise, including when no located city exists, checkUpdate refreshes the first
     * city if its data is stale.
     */
    private void updateCurrentCityWeather() {
        WeatherModel weatherModel = WeatherModel.getInstance();
        WeatherModel.CityWeather weather = weatherModel.getWeather("__current_city");
        if (weather != null && weather.city.lat == -1000) {
            // the current city has no location yet, so use ip location service instead
            ipLocation();
        } else {
            weatherModel.checkUpdate();
        }
    }

    /**
     * Skips unregistering when both location providers are off.
     */
    public void cancelLocation() {
        if (checkLocationOpened()) {
            GeoLoacation.unregisterLocationListener(this, mGpsLocationListener);
        }
    }

    /**
     * Unregistering first keeps the listener registered once even when this is called repeatedly.
     */
    public void checkLocation() {
        if (checkLocationOpened()) {
            // reset location listener
            GeoLoacation.unregisterLocationListener(this, mGpsLocationListener);
            GeoLoacation.registerLocationListener(this, mGpsLocationListener);
        }
    }

    /**
     * Fetches the LocationManager lazily and caches it; true when either the GPS or the network
     * provider is enabled.
     */
    public boolean checkLocationOpened() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        WeatherModel.getInstance().initClient(this);
        updateCurrentCityWeather();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_REFRESH_CURRENT_CITY);
            }
        }, MAX_WEATHER_DATA_CHECK, MAX_WEATHER_DATA_CHECK);
        Log.d(getClass().getSimpleName(), "onCreate");
    }

    /**
     * Cancelling the timer first stops new refresh messages before pending ones are removed; the
     * request queue is stopped and dropped, so ipLocation builds a new one if needed.
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeMessages(MSG_REFRESH_CURRENT_CITY);
        GeoLoacation.unregisterLocationListener(this, mGpsLocationListener);
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
        Log.d(getClass().getSimpleName(), "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getSimpleName(), "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

}
