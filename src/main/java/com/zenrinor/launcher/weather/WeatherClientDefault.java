package com.zenrinor.launcher.weather;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenrinor.launcher.weather.api.WeatherClient;
import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

/**
 * The weather client that sends requests with Volley. Volley calls back on the main thread, so
 * listeners may touch views.
 */
public class WeatherClientDefault extends WeatherClient {
    private RequestQueue mQueue;

    @Override
    protected void init(Context context) {
        super.init(context);
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    @Override
    public void getCurrentCondition(WeatherRequest request, final WeatherEventListener listener) {
        StringRequest stringRequest = new StringRequest(provider.getQueryCurrentWeatherURL(config, request),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            listener.onWeatherRetrieved(provider.getCurrentCondition(response, config));
                        } catch (WeatherLibException e) {
                            listener.onWeatherError(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onConnectionError(error);
                    }
                });
        // Weather changes by the minute; a cached answer would hide the refresh the user asked for.
        stringRequest.setShouldCache(false);
        mQueue.add(stringRequest);
    }
}
