/*
 * Maps weather condition codes to icon, layout and background-image resources, formats
 * temperatures, hours and weekdays, and converts the city list to and from one delimited string. A
 * static block builds three lookup maps from parallel arrays when the class loads. resetDateFormat
 * must run before getDay or getHour, because both use shared formatters that start out null.
 * initCityListFromString reads the format that cityListToString writes and loads the result into
 * the WeatherModel singleton. When no city results, it adds a single current-location entry
 * instead.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.themelauncher.pokemon.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeatherUtils {

    /**
     * Id given to the placeholder city that initCityListFromString adds when no city results,
     * paired with the -1000.0 coordinates passed to addCity there.
     */
    public static final String ID_CURRENT_CITY = "__current_city";

    /**
     * Min/max pair; for example, round(12.4) and round(21.6) give "12°/22°".
     */
    private static final String sTempFormat = "%d°/%d°";
    private static final String sTempShortFormat = "%d°";
    /**
     * Daytime codes come first, followed by the same codes with an "nt_" prefix. Index i here
     * lines up with index i in the three arrays below, so a new code must go at the same position
     * in all four. A shorter array makes the static block throw when the class loads, and a
     * misplaced entry shifts every later pairing.
     */
    private static final String[] sWeatherResponseKeys = {
            "cloudy" , "chanceflurries" , "flurries" , "fog" , "hazy" ,
            "mostlycloudy" , "mostlysunny" , "partlycloudy" , "partlysunny" , "chancerain" , "rain" , "chancesleet" , "sleet" , "chancesnow" , "snow" , "clear" , "sunny" ,"chancetstorms" , "tstorms",
            "nt_cloudy" , "nt_chanceflurries" , "nt_flurries" , "nt_fog" , "nt_hazy" ,
            "nt_mostlycloudy" , "nt_mostlysunny" , "nt_partlycloudy" , "nt_partlysunny" , "nt_chancerain" , "nt_rain" , "nt_chancesleet" , "nt_sleet" , "nt_chancesnow" , "nt_snow" , "nt_clear" , "nt_sunny" , "nt_chancetstorms" , "nt_tstorms"
    };
    /**
     * Several codes share one drawable: "chanceflurries", "flurries", "chancesnow" and "snow" all
     * use the snow icon. Night codes get an nt_ drawable only in the partly-sunny and sunny
     * groups.
     */
    private static final int[] sWeatherIconResIds = {
            R.drawable.weather_cloudy , R.drawable.weather_snow , R.drawable.weather_snow , R.drawable.weather_fog , R.drawable.weather_hazy ,
            R.drawable.weather_partlysunny , R.drawable.weather_partlysunny , R.drawable.weather_partlysunny , R.drawable.weather_partlysunny , R.drawable.weather_rain , R.drawable.weather_rain , R.drawable.weather_sleet , R.drawable.weather_sleet ,
            R.drawable.weather_snow , R.drawable.weather_snow , R.drawable.weather_sunny , R.drawable.weather_sunny , R.drawable.weather_tstorms , R.drawable.weather_tstorms,
            R.drawable.weather_cloudy , R.drawable.weather_snow , R.drawable.weather_snow , R.drawable.weather_fog , R.drawable.weather_hazy ,
            R.drawable.weather_nt_partlysunny , R.drawable.weather_nt_partlysunny , R.drawable.weather_nt_partlysunny , R.drawable.weather_nt_partlysunny , R.drawable.weather_rain , R.drawable.weather_rain , R.drawable.weather_sleet , R.drawable.weather_sleet ,
            R.drawable.weather_snow , R.drawable.weather_snow , R.drawable.weather_nt_sunny , R.drawable.weather_nt_sunny , R.drawable.weather_tstorms , R.drawable.weather_tstorms
    };
    private static final int[] sWeatherLayoutIds = {
            R.layout.weather_layout_cloudy , R.layout.weather_layout_snow , R.layout.weather_layout_snow , R.layout.weather_layout_fog , R.layout.weather_layout_hazy ,
            R.layout.weather_layout_partlysunny , R.layout.weather_layout_partlysunny , R.layout.weather_layout_partlysunny , R.layout.weather_layout_partlysunny , R.layout.weather_layout_rain , R.layout.weather_layout_rain , R.layout.weather_layout_sleet , R.layout.weather_layout_sleet ,
            R.layout.weather_layout_snow , R.layout.weather_layout_snow , R.layout.weather_layout_sunny , R.layout.weather_layout_sunny , R.layout.weather_layout_tstorms , R.layout.weather_layout_tstorms,
            R.layout.weather_layout_cloudy , R.layout.weather_layout_snow , R.layout.weather_layout_snow , R.layout.weather_layout_fog , R.layout.weather_layout_hazy ,
            R.layout.weather_layout_nt_partlysunny , R.layout.weather_layout_nt_partlysunny , R.layout.weather_layout_nt_partlysunny , R.layout.weather_layout_nt_partlysunny , R.layout.weather_layout_rain , R.layout.weather_layout_rain , R.layout.weather_layout_sleet , R.layout.weather_layout_sleet ,
            R.layout.weather_layout_snow , R.layout.weather_layout_snow , R.layout.weather_layout_nt_sunny , R.layout.weather_layout_nt_sunny , R.layout.weather_layout_tstorms , R.layout.weather_layout_tstorms
    };
    /**
     * These are image base names rather than full URLs; getWeatherBgUrl wraps them. Unlike the
     * icon table, the sleet codes map to "snow" here, and at night most groups use an "nt_" image
     * while cloudy and hazy do not.
     */
    private static final String[] sWeatherBgUrls = {
            "cloudy" , "snow" , "snow" , "fog" , "hazy" ,
            "partlysunny" , "partlysunny" , "partlysunny" , "partlysunny" , "rain" , "rain" , "snow" , "snow" , "snow" , "snow" , "sunny" , "sunny" , "tstorms" , "tstorms",
            "cloudy" , "nt_snow" , "nt_snow" , "nt_fog" , "hazy" ,
            "nt_partlysunny" , "nt_partlysunny" , "nt_partlysunny" , "nt_partlysunny" , "nt_rain" , "nt_rain" , "nt_snow" , "nt_snow" , "nt_snow" , "nt_snow" , "nt_sunny" , "nt_sunny" , "nt_tstorms" , "nt_tstorms"
    };

    /**
     * Created by resetDateFormat and shared by every getDay and getHour call. Each call sets the
     * time zone before formatting, so a zone from an earlier call never carries into the result.
     * SimpleDateFormat is not thread-safe, so these calls belong on one thread.
     */
    private static DateFormat sDayFormat = null;
    private static DateFormat sHourFormat = null;

    //天气状态码与图标、布局、背景图的对应关系
    private static Map<String , Integer> sWeatherIconMap = new HashMap<>();
    private static Map<String , Integer> sWeatherLayoutMap = new HashMap<>();
    private static Map<String , String> sWeatherBgUrlMap = new HashMap<>();

    static {
        // Each code maps to the entries at its own index; for example, index 1, "chanceflurries",
        // gets the snow icon, the snow layout and the "snow" background.
        for (int i = 0; i < sWeatherResponseKeys.length; i++){
            sWeatherIconMap.put(sWeatherResponseKeys[i] , sWeatherIconResIds[i]);
            sWeatherLayoutMap.put(sWeatherResponseKeys[i] , sWeatherLayoutIds[i]);
            sWeatherBgUrlMap.put(sWeatherResponseKeys[i] , sWeatherBgUrls[i]);
        }
    }

    /**
     * 把城市列表转换为字符串
     */
    public static String cityListToString(List<City> cityList){
        // An empty list yields "", which initCityListFromString turns into the current-location
        // placeholder.
        String result = "";
        for (int i = 0; i < cityList.size(); i++){
            City _city = cityList.get(i);
            // Each city becomes id###name###lon###lat, and cities are joined by "___", so two
            // cities give "a###X###1.0###2.0___b###Y###3.0###4.0". Ids and names must not contain
            // either separator, or the city will not parse back.
            result =  result + _city.getId() + "###" + _city.getName() + "###" + _city.lon + "###" + _city.lat;
            if (i != (cityList.size() - 1)){
                result =  result + "___";
            }
        }
        Log.d("WeatherUtils" , "cityListToString:" + result);
        return result;
    }

    /**
     * 获取指定时间周几
     */
    public static String getDay(long time , TimeZone timezone) {
        // Throws NullPointerException if resetDateFormat has not run yet. The "E" pattern gives
        // the short weekday name, such as "Mon" in English.
        sDayFormat.setTimeZone(timezone);
        return sDayFormat.format(new Date(time));
    }

    /**
     * 获取指定时间具体小时
     */
    public static String getHour(long time , TimeZone timezone) {
        // Uses the pattern chosen by resetDateFormat, so 14:05 prints as "14:05" or "02:05 PM".
        sHourFormat.setTimeZone(timezone);
        return sHourFormat.format(new Date(time));
    }

    /**
     * 获取天气实时温度，限制在当天预报的最低和最高温度之间
     */
    public static int getTemperatureSafe(CurrentWeather currentWeather) {
        float temp = currentWeather.weather.temperature.getTemp();
        float max = -1.0f;
        float min = 1000.0f;
        // If the first forecast day or its temperatures are missing, the exception is logged and
        // the raw reading is returned unclamped. Because min is read before max, a failure on max
        // also skips clamping.
        try {
            min = currentWeather.weather.forecast.getForecast(0).forecastTemp.min;
            max = currentWeather.weather.forecast.getForecast(0).forecastTemp.max;
            // A reading of 31.6 with a forecast range of 20 to 30 returns 30. A reading of 12.5
            // with a range of 10 to 20 is kept and rounds to 13.
            if (temp > max) {
                temp = max;
            } else if (temp < min) {
                temp = min;
            }
        } catch (Exception e) {
            Log.e("WeatherUtils", e.toString());
        }
        return Math.round(temp);
    }

    /**
     * 获取温度
     */
    public static String getTemperatureStr(float temp) {
        // The cast truncates toward zero, so 12.9 gives "12°" and -3.7 gives "-3°", while the
        // other formatters here round.
        return String.format(sTempShortFormat, (int) temp);
    }

    /**
     * 获取温度
     */
    public static String getTemperatureStr(float min , float max) {
        return String.format(sTempFormat, Math.round(min), Math.round(max));
    }

    /**
     * 获取现实温度加上单位 ° 如：12°
     */
    public static String getTemperatureStrSafe(CurrentWeather currentWeather) {
        // Same clamped, rounded value as getTemperatureSafe, with the degree sign appended.
        int temp = WeatherUtils.getTemperatureSafe(currentWeather);
        return String.format(sTempShortFormat, temp);
    }

    public static String getTemperatureUnit() {
        return "°";
    }

    /**
     * 根据code获取背景图片的url
     */
    public static String getWeatherBgUrl(String code){
        // An unknown code has no map entry, and string concatenation then puts "null" into the
        // path.
        return "http://img.weather-images.example/weather/" + sWeatherBgUrlMap.get(code) + ".jpg";
    }

    /**
     * 根据状态码获取天气icon
     */
    public static int getWeatherIconResId(String res) {
        Integer result = sWeatherIconMap.get(res);
        // Unknown codes return 0, which Android never assigns as a resource id, so callers can
        // test for it.
        return result == null ? 0 : result;
    }

    /**
     * 根据状态码获取天气显示布局
     */
    public static int getWeatherLayoutId(String res){
        Integer result = sWeatherLayoutMap.get(res);
        return result == null ? 0 : result;
    }


    /**
     * 从字符串中解析城市列表并初始化
     */
    public static void initCityListFromString(String cityStr , Context context){
        Log.d("WeatherUtils" , "initCityListFromString:" + cityStr);
        WeatherModel weatherModel = WeatherModel.getInstance();
        // Parsed cities are appended to the list the model returns, after any cities it already
        // holds, and that same list is then passed to initCity.
        List<City> cities = weatherModel.getCities();
        // An empty string splits into one empty entry, which fails the four-field check below.
        String[] cityStrArr = cityStr.split("___");
        for (int i = 0; i < cityStrArr.length; i++){
            String _cityStr = cityStrArr[i];
            String[] _city = _cityStr.split("###");
            // Entries that do not split into exactly four "###" fields are skipped silently.
            if (_city.length == 4) {
                City.CityBuilder builder = new City.CityBuilder();
                builder.id(_city[0]);
                builder.name(_city[1]);
                // Double.valueOf throws NumberFormatException on a malformed coordinate, and since
                // nothing here catches it, the rest of the load is abandoned.
                builder.geoCoord(Double.valueOf(_city[2]), Double.valueOf(_city[3]));
                cities.add(builder.build());
            }
        }
        // The placeholder is therefore added only when the model's list was empty and nothing
        // parsed.
        if (cities.size() != 0){
            weatherModel.initCity(cities);
        }else {
            //当数量为0时，默认插入一条当前用户定位的城市到城市列表中
            weatherModel.addCity(ID_CURRENT_CITY, context.getResources().getString(R.string.weather_current_city), -1000.0 , -1000.0);
        }
    }

    /**
     * 根据系统12/24小时制重置日期格式
     */
    public static void resetDateFormat(Context context) {
        sDayFormat = new SimpleDateFormat("E");
        String format12 = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);
        // TIME_12_24 holds "12", "24" or null when unset. Any value other than "24", including
        // null, selects the 12-hour pattern.
        boolean format24 = "24".equals(format12);
        if (format24) {
            sHourFormat = new SimpleDateFormat("HH:mm" , Locale.getDefault());
        } else {
            sHourFormat = new SimpleDateFormat("hh:mm a" , Locale.getDefault());
        }
    }
}
