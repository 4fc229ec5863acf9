/*
 * Parses a whole ad-server JSON response string into header fields and a list of AdItem. parse
 * reads the scalar fields with opt accessors, so missing ones default to 0 or an empty string. It
 * then passes each element of the data array to AdItem.parse and keeps only the non-null results.
 * A top-level string that is not valid JSON makes parse return null, while a missing data array
 * gives an empty list.
 */
package com.zendanex.adsdk.nativeads.model;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 广告JSON对应实体类 */
public final class AdResponse {

    /** 广告列表项 */
    private List<AdItem> data;

    /** Response里面的code字段 */
    private int code;
    /** Response里面的get_ad_config_time字段 */
    private long adConfigTime;
    /** Response里面的totalCount字段 */
    private int totalCount;
    /** Response里面的ad_usage_switch字段 */
    private int adUsageSwitch;
    /** Response里面的strategy_name字段 */
    private String strategyName;
    /** Response里面的info字段 */
    private String info;

    /**
     * 把json string解析为AdResponse对象
     *
     * @param jsonString
     * @return
     */
    public static AdResponse parse(String jsonString) {
        AdResponse j = new AdResponse();
        try {
            // This constructor is the step that throws JSONException on malformed text, which
            // sends control to the catch that sets the result to null.
            JSONObject json = new JSONObject(jsonString);
            j.code = json.optInt("code");
            j.adConfigTime = json.optLong("get_ad_config_time");
            j.adUsageSwitch = json.optInt("ad_usage_switch");
            j.info = json.optString("info");
            j.strategyName = json.optString("strategy_name");
            j.totalCount = json.optInt("totalCount");

            JSONArray data = json.optJSONArray("data");
            // For example, a data array of three objects where one lacks creatives yields a
            // two-item list.
            List<AdItem> adItems = new LinkedList<AdItem>();
            if(data != null) {
                for (int i = 0, l = data.length(); i < l; i++) {
                    // optJSONObject gives null for an element that is not an object; AdItem.parse
                    // then fails inside its own try and returns null, so such elements are
                    // skipped.
                    JSONObject adJson = data.optJSONObject(i);
                    AdItem ad = AdItem.parse(adJson);
                    if (ad != null) {
                        adItems.add(ad);
                    }
                }
            }
            j.data = adItems;
        } catch (JSONException e) {
            j = null;
        }
        return j;
    }

    public final int getAdUsageSwitch() {
        return adUsageSwitch;
    }

    public int getCode() {
        return code;
    }

    public List<AdItem> getData() {
        return data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public long getAdConfigTime() {
        return adConfigTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("ad_usage_switch:");
        sb.append(adUsageSwitch);
        sb.append(" code:");
        sb.append(code);
        sb.append(" get_ad_config_time:");
        sb.append(adConfigTime);
        sb.append(" info:");
        sb.append(info);
        sb.append(" strategy_name:");
        sb.append(strategyName);
        sb.append(" totalCount:");
        sb.append(totalCount);
        sb.append(" data:");
        // data is set on every successful parse, so this loop sees at least an empty list.
        for (AdItem item : data) {
            sb.append(item.toString());
        }
        return sb.toString();
    }
}
