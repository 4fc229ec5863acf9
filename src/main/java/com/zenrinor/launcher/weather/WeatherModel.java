/*
 * Holds one shared list of cities and, per city id, a CityWeather entry that caches fetched
 * conditions, forecasts, a status and a fetch time. City changes go through addCity, removeCity or
 * setCities, which rebuild entries in initCity, persist the list to shared preferences and notify
 * listeners. The city with id "__current_city" is the located one; addCity appends it only to an
 * empty list, so it becomes the first city, which getCurrentWeather reads. Reads go through
 * getWeather, which throttles and sends a request via updateWeather with the CityWeather itself as
 * callback, so results arrive later and are announced with WEATHER_CHANGE_DATA_CITY. initClient
 * must run before any refresh, because updateWeather and setTempUnit use the client it builds.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.weather.api.WeatherClient;
import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.model.WeatherForecast;
import com.zenrinor.launcher.weather.api.model.WeatherHourForecast;
import com.zenrinor.launcher.weather.api.provider.wunderground.WeatherUndergroundProviderType;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

public class WeatherModel {
    public static final int WEATHER_CHANGE_CONFIG = 4;
    public static final int WEATHER_CHANGE_CITY_UPDATE = 1;
    public static final int WEATHER_CHANGE_DATA_CITY = 3;
    public static final int WEATHER_CHANGE_DATA_CURRENT = 2;
    /**
     * Data older than this, 1000*60*30 = 1,800,000 ms or 30 minutes, counts as timed out in
     * isTimeout and checkUpdate.
     */
    public static final int WEATHER_DATA_MAX_TIMEOUT = 1000 * 60 * 30;
    /**
     * Minimum gap of 5,000 ms between refresh attempts for one city, checked by canRefresh so
     * repeated reads do not resend requests.
     */
    public static final int WEATHER_DATA_MIM_TIMEOUT = 1000 * 5;

    private static WeatherModel sWeatherModel;
    private WeatherConfig mConfig;
    private WeatherClient mClient = null;
    private List<OnWeatherModelChangeListener> mOnWeatherModelChangeListeners = new ArrayList<OnWeatherModelChangeListener>();
    private List<OnCityListChangedListener> mOnCityListChangedListener = new ArrayList<OnCityListChangedListener>();
    private long mLastUpdate = 0;
    /**
     * Entries keyed by city id; a city is reachable through getCityById only once initCity has
     * created its entry here, and setCities removes entries whose id has left mCities.
     */
    public Map<String, CityWeather> mCityWeathers = new WeakHashMap<String, CityWeather>();
    /**
     * Display order of cities; index 0 is the city getCurrentWeather refreshes and returns.
     */
    private ArrayList<City> mCities = new ArrayList<City>();

    public static WeatherModel getInstance() {
        if (sWeatherModel == null) {
            sWeatherModel = new WeatherModel();
        }
        return sWeatherModel;
    }

    /**
     * Zeroing lastUpdate makes isTimeout and canRefresh both true, so the next getWeather for each
     * city sends a new request; cities without an entry are skipped.
     */
    private void invalidateWeatherData() {
        for (int i = 0; i < mCities.size(); i++) {
            City city = mCities.get(i);
            WeatherModel.CityWeather weather = mCityWeathers.get(city.getId());
            if (weather != null) {
                weather.lastUpdate = 0;
            }
        }
        onWeatherModelChange(WEATHER_CHANGE_CITY_UPDATE);
    }

    /**
     * Each listener is called in its own try block, so an exception from one is logged and the
     * rest are still notified.
     */
    private void onWeatherModelChange(int change) {
        for (int i = 0; i < mOnWeatherModelChangeListeners.size(); i++) {
            try {
                mOnWeatherModelChangeListeners.get(i).onChange(change);
            } catch (Exception e) {
                Log.d("WeatherModel", e.toString());
            }
        }
    }

    /**
     * For "__current_city" the city is appended only when the list is empty; if it already has an
     * entry and a real latitude (not -1000), only its coordinates are copied into the stored City,
     * keeping that object and its CityWeather. Any other city is skipped when its id already has
     * an entry.
     */
    public void addCity(City city) {
        if ("__current_city".equals(city.getId())) {
            if (mCities.isEmpty()) {
                mCities.add(city);
                setCities(mCities);
                for (OnCityListChangedListener listener : mOnCityListChangedListener) {
                    listener.onCityAdded();
                }
            } else if (mCityWeathers.containsKey(city.getId()) && city.lat != -1000) {
                City changeCity = getCityById(city.getId());
                changeCity.lat = city.lat;
                changeCity.lon = city.lon;
                setCities(mCities);
            }
        } else {
            if (!mCityWeathers.containsKey(city.getId())) {

                City currCity = getCityById("__current_city");
                if (null != currCity){
                    // A city whose name equals the located city's name is not appended, yet
                    // setCities and the onCityAdded callbacks below still run.
                    if(!city.getName().equals(currCity.getName())) {
                        mCities.add(city);
                    }
                }else{
                    mCities.add(city);
                }
                setCities(mCities);
                for (OnCityListChangedListener listener : mOnCityListChangedListener) {
                    listener.onCityAdded();
                }

            }
        }
    }

    /**
     * The name doubles as the id, so two cities with the same name share one entry.
     */
    public void addCity(String name, double lat, double lon) {
        addCity(name, name, lat, lon);
    }

    public void addCity(String id, String name, double lat, double lon) {
        City.CityBuilder builder = new City.CityBuilder();
        builder.name(name);
        builder.id(id);
        // geoCoord takes longitude first, so the arguments are swapped relative to this method's
        // (lat, lon) order.
        builder.geoCoord(lon, lat);
        addCity(builder.build());
    }

    public void addOnCityListChangedListener(OnCityListChangedListener listener) {
        mOnCityListChangedListener.add(listener);
    }

    public void addOnWeatherModelChangeListener(OnWeatherModelChangeListener listener) {
        mOnWeatherModelChangeListeners.add(listener);
    }

    /**
     * Refreshes the first city only when mLastUpdate is more than 30 minutes old; the call still
     * passes through getWeather's per-city throttle.
     */
    public void checkUpdate() {
        if (!mCities.isEmpty()) {
            if (mLastUpdate + WEATHER_DATA_MAX_TIMEOUT < System.currentTimeMillis()) {
                getCurrentWeather();
            }
        }
    }

    public ArrayList<City> getCities() {
        return mCities;
    }

    /**
     * Looks the city up through its weather entry rather than mCities, so it returns null for a
     * city that initCity has not registered yet.
     */
    public City getCityById(String id) {
        City city = null;
        CityWeather cityWeather = mCityWeathers.get(id);
        if (cityWeather != null){
            city= cityWeather.city;
        }
        return city;
    }

    /**
     * Scans the whole list without stopping, so with duplicate names the last matching index is
     * returned; -1 when none match.
     */
    public int getCityIndex(String name) {
        int result = -1;
        for (int i = 0; i < mCities.size(); i++) {
            if (name.equals(mCities.get(i).getName())) {
                result = i;
            }
        }
        return result;
    }

    public CityWeather getCurrentWeather() {
        CityWeather weather = null;
        if (!mCities.isEmpty()) {
            weather = getWeather(mCities.get(0).getId());
        }
        return weather;
    }

    public SharedPreferences.Editor getEditor() {
        SharedPreferences prefs = LauncherApp.getInstance().getContext().getSharedPreferences(
                LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        return prefs.edit();
    }

    //获取更新的时间戳
    public long getLastUpdate(Context context) {
        // When "weather_update_time" was never stored, the current time is returned, so an unset
        // value looks fresh.
        SharedPreferences prefs = getSharePreference(context);
        return prefs.getLong("weather_update_time", System.currentTimeMillis());
    }

    /**
     * Tries the LauncherApp instance obtained with the given context and falls back to the
     * no-argument instance if that throws.
     */
    public SharedPreferences getSharePreference(Context context){
        SharedPreferences prefs;
        try {
            prefs = LauncherApp.getInstance(context).getContext().getSharedPreferences(
                    LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        } catch(Exception e) {
            prefs = LauncherApp.getInstance().getContext().getSharedPreferences(
                    LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * An index at or past the end looks up a null id instead of throwing; a negative index throws
     * from get.
     */
    public CityWeather getWeather(int index) {
        String id = null;
        if (index < getCities().size()) {
            id = getCities().get(index).getId();
        }
        return getWeather(id);
    }

    /**
     * Returns the cached entry and, as a side effect, starts a fetch when more than 5 s have
     * passed since lastUpdate and the data is missing or over 30 minutes old. lastUpdate is set
     * before the request, so another call within 5 s returns the same entry without resending:
     * lastUpdate 0 with no data sends at once, a second call 2 s later does not. The returned
     * entry may still hold old data while LOADING.
     */
    public CityWeather getWeather(String id) {
        CityWeather weather = mCityWeathers.get(id);
        if (weather != null) {
            if (weather.canRefresh()) {
                if (weather.isTimeout() || weather.currentWeather == null) {
                    weather.lastUpdate = System.currentTimeMillis();
                    weather = updateWeather(id);
                }
            }
        }
        return weather;
    }

    /**
     * Adopts the given list itself as mCities, so it must be an ArrayList, and creates an entry
     * for each city lacking one. The existence check goes through getWeather, which may also start
     * a refresh for cities that already have an entry.
     */
    public void initCity(List<City> cities) {
        mCities = (ArrayList<City>) cities;
        for (int i = 0; i < mCities.size(); i++) {
            City city = mCities.get(i);
            if (getWeather(city.getId()) == null) {
                CityWeather weather = new CityWeather(city);
                mCityWeathers.put(city.getId(), weather);
            }
            //如果不是第一次进载，拿到的当前城市定位坐标是-1000的时候，数据中移除上次保存的坐标
            if ("__current_city".equals(city.getId()) && mCities.size() > 1 && city.lat == -1000) {
                // Decrementing i keeps the loop from skipping the city that shifts into the
                // removed slot.
                mCities.remove(i--);
                mCityWeathers.remove("__current_city");
            }
        }
    }

    /**
     * Sets units from isCelsius, a 10-day forecast and the locale's country on a config created
     * once and reused. The first call builds the client, loads the saved "city_list" into the
     * model through WeatherUtils and refreshes the first city; that order matters because
     * updateWeather sends through mClient. Later calls only hand the changed config to the
     * existing client. A failure in build leaves mClient null, so the next call tries again.
     */
    public WeatherModel initClient(Context context) {
        if (mConfig == null) {
            mConfig = new WeatherConfig();
        }

        mConfig.ApiKey = "YOUR_WUNDERGROUND_API_KEY";

        try {
            if (isCelsius(context)) {
                mConfig.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
            } else {
                mConfig.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
            }
        } catch (Exception e) {
            Log.d("WeatherModel", e.toString());
        }


        mConfig.numDays = 10;
        mConfig.lang = Locale.getDefault().getCountry();
        if (mClient == null) {
            try {
                mClient = new WeatherClient.ClientBuilder().attach(context)
                        .config(mConfig)
                        .provider(new WeatherUndergroundProviderType())
                        .httpClient(WeatherClientDefault.class)
                        .build();
                LauncherApp.getInstance(context);
                SharedPreferences prefs = getSharePreference(context);
                String cityList = prefs.getString("city_list", "");
                Log.d("WeatherModel", "city_list: " + cityList);
                WeatherUtils.initCityListFromString(cityList, context);
                getCurrentWeather();
            } catch (Exception e) {
                Log.d(getClass().getSimpleName(), "initClient"+e.toString());
            }
        } else {
            mClient.updateWeatherConfig(mConfig);
        }

        WeatherUtils.resetDateFormat(context);
        return this;
    }

    // 区分设置 摄氏和华氏
    public boolean isCelsius(Context context){
        String cc = Locale.getDefault().getCountry();
        Log.d(getClass().getSimpleName(), null +cc);
        // 这三个国家默认使用华氏度
        Boolean result = ! ("US".equalsIgnoreCase(cc) || "KY".equalsIgnoreCase(cc) || "BZ".equalsIgnoreCase(cc));
        try {
            SharedPreferences pres = getSharePreference(context);
            result = pres.getBoolean("isCelsius",result );
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Goes through setCities, which saves the list and, because the city count now differs from
     * the entry count, drops the removed city's weather entry. An out-of-range index throws from
     * ArrayList.remove.
     */
    public void removeCity(int index) {
        if (mCities != null) {
            mCities.remove(index);
            setCities(mCities);
        }
    }

    public void removeOnCityListChangedListener(OnCityListChangedListener listener) {
        mOnCityListChangedListener.remove(listener);
    }

    public void removeOnWeatherModelChangeListener(OnWeatherModelChangeListener listener) {
        mOnWeatherModelChangeListeners.remove(listener);
    }

    /**
     * Serialises the list with WeatherUtils under "city_list", the key initClient reads back on
     * startup; commit writes synchronously.
     */
    public void saveCities() {
        String cityList = WeatherUtils.cityListToString(mCities);
        getEditor().putString("city_list", cityList).commit();
        Log.d(getClass().getSimpleName(), "save city list: " + cityList);
    }

    /**
     * Registers entries, saves, then prunes stale entries only when counts differ: with cities [a,
     * b] and entries {a, b, c}, 2 differs from 3, so c is removed. The key set is copied first
     * because removing while iterating the live key view would throw
     * ConcurrentModificationException.
     */
    public void setCities(List<City> cities) {
        initCity(cities);
        saveCities();
        if (mCities.size() != mCityWeathers.size()) {
            Set<String> ids = new HashSet<String>();
            for (int i = 0; i < mCities.size(); i++) {
                City city = mCities.get(i);
                ids.add(city.getId());
            }

            Set<String> keySet = mCityWeathers.keySet();
            keySet = new HashSet<String>(keySet);
            for (String id : keySet) {
                if (!ids.contains(id)) {
                    mCityWeathers.remove(id);
                }
            }
        }
        onWeatherModelChange(WeatherModel.WEATHER_CHANGE_CITY_UPDATE);
    }

    /**
     * Requires initClient to have built mClient. Stores the choice where isCelsius reads it, sends
     * a fresh config to the client, then invalidates every city so the next getWeather fetches in
     * the new unit.
     */
    public void setTempUnit(boolean celsius) {
        // update config with new temp unit param
        WeatherConfig config = new WeatherConfig();
        config.ApiKey = "YOUR_WUNDERGROUND_API_KEY";
        if (celsius) {
            config.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
        } else {
            config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        }
        // save in sharedpreference
        getEditor().putBoolean("isCelsius", celsius).commit();

        config.numDays = 10;
        config.lang = Locale.getDefault().getCountry();
        mClient.updateWeatherConfig(config);
        // clean weather data cache
        invalidateWeatherData();
    }

    public void setUpdateTime(long time) {
        getEditor().putLong("weather_update_time",time).commit();
    }

    /**
     * An out-of-range index throws from get.
     */
    public CityWeather updateWeather(int index) {
        return updateWeather(getCities().get(index).getId());
    }

    /**
     * Sends a request for the city unless one is already LOADING, and returns the entry at once;
     * results come later through the CityWeather callbacks. An entry missing here is created by
     * re-running initCity over mCities.
     */
    public CityWeather updateWeather(String id) {
        Log.d("WeatherModel", "updateWeather" + id);
        CityWeather weather = mCityWeathers.get(id);
        if (weather == null) {
            initCity(mCities);
            weather = mCityWeathers.get(id);
        }
        // -1000 in both coordinates marks a city without a location, and no request is sent. Only
        // when it is the sole city and WeatherService is running does the status become
        // LOCATION_ERROR with location providers off, or NETWORK_ERROR with them on.
        if (weather.city.lat == -1000 && weather.city.lon == -1000) {
            //定位异常
            Log.d("WeatherModel", "WEATHER_STATUS_LOCATION_ERROR");
            if (mCities.size() == 1) {
                WeatherService weatherService = WeatherService.getInstance();
                if (weatherService != null) {
                    if (!weatherService.checkLocationOpened()) {
                        weather.status = WeatherModel.CityWeather.WEATHER_STATUS_LOCATION_ERROR;
                    } else {
                        weather.status = WeatherModel.CityWeather.WEATHER_STATUS_NETWORK_ERROR;
                    }
                }
            }
        } else {
            //检查数据
            if (weather.status != CityWeather.WEATHER_STATUS_LOADING) {
                Log.d("WeatherModel", "WEATHER_STATUS_LOADING");
                if (weather.city != null) {
                    try {
                        // A request already marked LOADING is not sent again. The status becomes
                        // LOADING before sending, and the callbacks on this CityWeather replace it
                        // later. If the call throws, the status becomes NETWORK_ERROR instead.
                        WeatherRequest request = new WeatherRequest(weather.city.lon, weather.city.lat);
                        weather.status = CityWeather.WEATHER_STATUS_LOADING;
                        mClient.getCurrentCondition(request, weather);
                    } catch (Exception e) {
                        Log.e("WeatherModel", e.toString());
                        weather.status = CityWeather.WEATHER_STATUS_NETWORK_ERROR;
                    }
                } else {
                    weather.status = CityWeather.WEATHER_STATUS_LOCATION_ERROR;
                }
            }
        }

        // Error statuses set here, and any left from an earlier attempt, are announced with
        // WEATHER_CHANGE_DATA_CURRENT; success is announced later by the callbacks with
        // WEATHER_CHANGE_DATA_CITY.
        if (weather.status == CityWeather.WEATHER_STATUS_NETWORK_ERROR) {
            onWeatherModelChange(WeatherModel.WEATHER_CHANGE_DATA_CURRENT);
        }

        if (weather.status == CityWeather.WEATHER_STATUS_LOCATION_ERROR) {
            onWeatherModelChange(WeatherModel.WEATHER_CHANGE_DATA_CURRENT);
        }

        return weather;
    }

    public interface OnWeatherModelChangeListener {
        public void onChange(int change);
    }

    /**
     * Non-static inner class, so each callback reaches the owning model's listeners; it is passed
     * as the event listener to getCurrentCondition, so its status and data change asynchronously.
     */
    public class CityWeather implements WeatherClient.WeatherEventListener {
        public static final int WEATHER_STATUS_DATA_ERROR = 4;
        public static final int WEATHER_STATUS_LOADING = 1;
        public static final int WEATHER_STATUS_LOCATION_ERROR = 2;
        public static final int WEATHER_STATUS_NETWORK_ERROR = 3;
        public static final int WEATHER_STATUS_SUCCESS = 0;
        public CurrentWeather currentWeather;
        public long lastUpdate;
        public WeatherForecast weatherForecast;
        public WeatherHourForecast weatherHourForecast;
        /**
         * Starts as SUCCESS, so updateWeather does not treat a fresh entry as LOADING and sends
         * its first request.
         */
        public int status = WEATHER_STATUS_SUCCESS;
        public City city = null;


        public CityWeather(City city) {
            this.city = city;
        }

        /**
         * True once more than 5,000 ms have passed since lastUpdate; with lastUpdate 0 it is
         * always true.
         */
        public boolean canRefresh() {
            return System.currentTimeMillis() > (lastUpdate + WEATHER_DATA_MIM_TIMEOUT);
        }

        /**
         * Formats the current hour in the time zone reported with the data, followed by its short
         * zone name; null until data has arrived.
         */
        public String getLocaleTime() {

            String result = null;
            if (currentWeather != null) {
                TimeZone tz = TimeZone.getTimeZone(currentWeather.weather.timeZone);
                String hour = WeatherUtils.getHour(System.currentTimeMillis(), tz);
                result = hour + " " + currentWeather.weather.timeZoneShort;
            }
            return result;
        }

        /**
         * True when there is no data or lastUpdate is over 30 minutes ago.
         */
        public boolean isTimeout() {
            return currentWeather == null || System.currentTimeMillis() > (lastUpdate + WEATHER_DATA_MAX_TIMEOUT);
        }

        /**
         * Replacing LOADING with NETWORK_ERROR lets updateWeather send again; listeners are told
         * the city's data changed.
         */
        @Override
        public void onConnectionError(Throwable throwable) {
            status = CityWeather.WEATHER_STATUS_NETWORK_ERROR;
            onWeatherModelChange(WeatherModel.WEATHER_CHANGE_DATA_CITY);
            Log.d(getClass().getSimpleName(), "onConnectionError");
        }

        /**
         * A response the provider could not turn into weather becomes DATA_ERROR, which also lets
         * updateWeather retry.
         */
        @Override
        public void onWeatherError(WeatherLibException error) {
            status = CityWeather.WEATHER_STATUS_DATA_ERROR;
            onWeatherModelChange(WeatherModel.WEATHER_CHANGE_DATA_CITY);
            Log.d(getClass().getSimpleName(), "onWeatherError" +error.toString());
        }

        /**
         * Stores conditions and both forecasts and restamps lastUpdate so the 30-minute timeout
         * counts from arrival; for the located city, the name reported by the service replaces
         * whatever name it had.
         */
        @Override
        public void onWeatherRetrieved(CurrentWeather currentWeather) {
            this.currentWeather = currentWeather;
            weatherForecast = currentWeather.weather.forecast;
            weatherHourForecast = currentWeather.weather.weatherHourForecast;
            lastUpdate = System.currentTimeMillis();
            status = CityWeather.WEATHER_STATUS_SUCCESS;
            if ("__current_city".equals(city.getId())) {
                city.setName(currentWeather.weather.location.getCity());
            }
            onWeatherModelChange(WeatherModel.WEATHER_CHANGE_DATA_CITY);
            Log.d(getClass().getSimpleName(), "onWeatherRetrieved:CurrentWeather");
        }

    }
}
