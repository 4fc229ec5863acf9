/*
 * Builds and queues a geocoding request for the city text typed into SearchCityActivity, and
 * pushes the parsed results back into that activity. getExceptedCity adds the request from
 * checkHasThisCity to the shared request queue. On success, the listener first drops any response
 * whose search text no longer matches the activity's current text. It then fills four parallel
 * arrays, indexed by result: a comma-joined address label, the first component's name, the
 * latitude and the longitude. These go to the activity through setAdapterData, setGeocodes and
 * setCities. On an error, the activity shows its no-network message.
 */
package com.zenrinor.launcher.weather.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.util.SearchRequest;
import com.zenrinor.launcher.util.SearchResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.zenrinor.launcher.util.NetworkHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleUtils {

    private static final String TAG = "LocaleUtils";


    /**
     * 检查是否有这样的城市
     */
    private static JsonRequest checkHasThisCity(String searchText, String url, final SearchCityActivity searchCityActivity) {
        // The same map is returned from getHeaders every time the request is sent. Accept-Language
        // is built from the default locale, for example "en-US", so names come back in the device
        // language.
        final Map mHeaders = new HashMap();
        mHeaders.put("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        mHeaders.put("User-Agent", "Android");
        JSONObject mjObjRequest = new JSONObject();
        // Method 0 is Volley's GET. The search text travels with the request, so the response can
        // be matched against the activity's current text.
        SearchRequest request = new SearchRequest(0, searchText, url, mjObjRequest, new Response.Listener<SearchResponse>() {
            @Override
            public void onResponse(SearchResponse s) {
                JSONObject jsonObject = s.getResponse();
                String searchTextTag = s.getSearchText();

                //如果两个不相等,则表示不是当前搜索的回应
                if (TextUtils.isEmpty(searchTextTag) || !searchTextTag.equals(searchCityActivity.getCurrentSearchText())) {
                    Log.d("LocaleUtils", "response content's tag not equal to current search, will not update suggest");
                    return;
                }
                try {
                    // All four arrays get the length of results, so an empty results array gives
                    // zero-length arrays and an empty list.
                    JSONArray results = (JSONArray) jsonObject.get("results");
                    String[] shortCities = new String[results.length()];
                    String[] longCities = new String[results.length()];
                    double[] lats = new double[results.length()];
                    double[] lngs = new double[results.length()];
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject jsonObject1 = (JSONObject) results.get(i);
                        JSONArray address_component = (JSONArray) jsonObject1.get("address_components");
                        // The short name used when adding a city is the first address component's
                        // long_name.
                        shortCities[i] = (String) ((JSONObject) address_component.get(0)).get("long_name");
                        JSONObject location = (JSONObject) ((JSONObject) jsonObject1.get("geometry")).get("location");
                        StringBuffer lng_city = new StringBuffer();
                        // Joins at most the first 6 non-empty component names, each followed by a
                        // comma. For example, "Paris", "Île-de-France", "France" gives
                        // "Paris,Île-de-France,France,". The trailing comma is cut further down.
                        for (int j = 0; j < address_component.length(); ++j) {
                            if (j >= 6) {
                                //最多只取前6个地址组成部分
                                break;
                            }
                            JSONObject jObj = address_component.getJSONObject(j);
                            String city = jObj.getString("long_name");
                            if (!TextUtils.isEmpty(city)) {
                                lng_city.append(city).append(",");
                            }
                        }
                        try {
                            // org.json parses a number with no fractional part, such as 48, as an
                            // Integer. The Double cast then throws, and the Integer fallback reads
                            // it.
                            lats[i] = (Double) location.get("lat");
                        } catch (ClassCastException e) {
                            lats[i] = (Integer) location.get("lat");
                        }
                        try {
                            lngs[i] = (Double) location.get("lng");
                        } catch (ClassCastException e) {
                            lngs[i] = (Integer) location.get("lng");
                        }
                        // Drops the last character, which is the comma appended after the final
                        // name.
                        longCities[i] = lng_city.substring(0, lng_city.length() - 1);
                    }

                    // The labels, coordinates and names come from the same loop, so index n in
                    // each describes the same result.
                    searchCityActivity.setAdapterData(longCities);
                    searchCityActivity.setGeocodes(lats, lngs);
                    searchCityActivity.setCities(shortCities);
                    if (longCities.length != 0) {
                        searchCityActivity.setTextViewVisible(false);
                    }

                    Log.e("LocaleUtils", "longcities.length=" + longCities.length);

                } catch (JSONException je) {
                    Log.e(TAG, je.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a failed request shows the no-network message; a successful reply with no
                // results is handled by setAdapterData instead.
                searchCityActivity.setTextViewVisible(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return mHeaders;
            }
        };


        return request;

    }


    /**
     * get the city right which input by user
     */
    public static void getExceptedCity(Context context, String searchText, String url, final SearchCityActivity searchCityActivity) {
        // All calls share one request queue.
        NetworkHelper.getRequestQueue(context).add(checkHasThisCity(searchText, url, searchCityActivity));
    }

}
