package com.zenrinor.launcher.weather.api;

import android.content.Context;

import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.provider.wunderground.WeatherUndergroundProviderType;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

/**
 * Fetches weather for a place. A subclass does the transport; the provider builds the request URL
 * and reads the answer. Results come back through a WeatherEventListener.
 */
public abstract class WeatherClient {
    protected Context context;
    protected WeatherConfig config;
    protected WeatherUndergroundProviderType provider;

    protected void init(Context context) {
        this.context = context;
    }

    public void updateWeatherConfig(WeatherConfig config) {
        this.config = config;
    }

    /**
     * Asks for current conditions, the daily and hourly forecast and the alerts of the place in the
     * request. Returns at once; the listener is called later.
     */
    public abstract void getCurrentCondition(WeatherRequest request, WeatherEventListener listener);

    public interface WeatherEventListener {
        void onWeatherRetrieved(CurrentWeather weather);

        void onWeatherError(WeatherLibException wle);

        void onConnectionError(Throwable t);
    }

    public static class ClientBuilder {
        private Context context;
        private WeatherConfig config;
        private WeatherUndergroundProviderType provider;
        private Class<? extends WeatherClient> clientClass;

        public ClientBuilder attach(Context context) {
            this.context = context;
            return this;
        }

        public ClientBuilder config(WeatherConfig config) {
            this.config = config;
            return this;
        }

        public ClientBuilder provider(WeatherUndergroundProviderType provider) {
            this.provider = provider;
            return this;
        }

        public ClientBuilder httpClient(Class<? extends WeatherClient> clientClass) {
            this.clientClass = clientClass;
            return this;
        }

        /**
         * Fails when the context, provider or client class is missing, or the client class cannot
         * be instantiated through a public no-argument constructor.
         */
        public WeatherClient build() throws WeatherLibException {
            if (context == null || provider == null || clientClass == null) {
                throw new WeatherLibException("context, provider and client class are required");
            }
            WeatherClient client;
            try {
                client = clientClass.newInstance();
            } catch (InstantiationException e) {
                throw new WeatherLibException(e);
            } catch (IllegalAccessException e) {
                throw new WeatherLibException(e);
            }
            client.init(context);
            client.config = config != null ? config : new WeatherConfig();
            client.provider = provider;
            return client;
        }
    }
}
