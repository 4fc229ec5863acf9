/*
 * Holds one ad entry read from a JSON object. parse copies each known field with the org.json opt
 * accessors, so absent text fields become empty strings and absent numbers become 0 rather than
 * failing. It copies every key of the creatives object into a string map. If anything throws
 * during parsing, parse returns null, and AdResponse uses that null to drop the entry. toString
 * writes every field and the creative pairs into one space-separated line.
 */
package com.zendanex.adsdk.nativeads.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** 单个广告实体类 */
public final class AdItem {
    /** JSON字段 ad_click_type */
    private String adClickType;
    /** JSON字段 ad_url */
    private String adUrl;
    /** JSON字段 creatives */
    private Map<String, String> creatives;
    /** JSON字段 description */
    private String description;
    /** JSON字段 icon */
    private String icon;
    /** JSON字段 id */
    private String id;
    /** JSON字段 impression_url */
    private String impressionUrl;
    /** JSON字段 market_url */
    private String marketUrl;
    /** JSON字段 pkgname */
    private String pkgname;
    /** JSON字段 preload_interval */
    private int preloadInterval;
    /** JSON字段 rate */
    private String rate;
    /** JSON字段 title */
    private String title;
    /** JSON字段 can_preload */
    private int canPreload;
    /** user agent */
    private String ua;
    /** category */
    private String category;
    /** 广告的行动召唤(call-to-action) */
    private String callToAction;

    /**
     * 把一个JSONObject解析为AdItem实体类
     *
     * @param json
     * @return
     */
    public static AdItem parse(JSONObject json) {
        AdItem ad = new AdItem();
        try {
            // optString returns an empty string for a missing key and optInt returns 0, so an item
            // with only an id still parses.
            ad.adClickType = json.optString("ad_click_type");
            ad.adUrl = json.optString("ad_url");
            ad.canPreload = json.optInt("can_preload");
            ad.category = json.optString("category");
            ad.description = json.optString("description");
            ad.icon = json.optString("icon");
            ad.id = json.optString("id");
            ad.impressionUrl = json.optString("impression_url");
            ad.marketUrl = json.optString("market_url");
            ad.pkgname = json.optString("pkgname");
            ad.preloadInterval = json.optInt("preload_interval");
            ad.rate = json.optString("rate");
            // size is declared at the end of the class but is filled here like the other fields.
            ad.size = json.optString("size");
            ad.title = json.optString("title");
            ad.ua = json.optString("ua");
            ad.callToAction = json.optString("call_to_action");
            // optJSONObject gives null when creatives is missing or is not an object; keys() then
            // throws, the catch below turns that into a null result, and the whole item is
            // rejected.
            JSONObject categories = json.optJSONObject("creatives");
            Iterator<?> creativesIter = categories.keys();
            Map<String, String> creatives = new HashMap<String, String>();
            while (creativesIter.hasNext()) {
                String key = creativesIter.next().toString();
                // Values go through optString, so a number or nested value is stored as its string
                // form.
                creatives.put(key, categories.optString(key));
            }
            ad.creatives = creatives;
        } catch (Exception e) {
            // Any failure discards the partly filled object, so callers must handle a null return;
            // AdResponse skips such items.
            ad = null;
            e.printStackTrace();
        }
        return ad;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getUa() {
        return ua;
    }

    public String getCategory() {
        return category;
    }

    public String getAdClickType() {
        return adClickType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    /**
     * Returns the map built in parse itself, so changes made through it are seen by every holder
     * of this item.
     */
    public Map<String, String> getCreatives() {
        return creatives;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getPkgname() {
        return pkgname;
    }

    public int getPreloadInterval() {
        return preloadInterval;
    }

    public String getRate() {
        return rate;
    }

    public String getTitle() {
        return title;
    }

    public int getCanPreload() {
        return canPreload;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append(" ad_click_type:");
        sb.append(adClickType);
        sb.append(" ua:");
        sb.append(ua);
        sb.append(" ad_url:");
        sb.append(adUrl);
        sb.append(" can_preload:");
        sb.append(canPreload);
        sb.append(" category:");
        sb.append(category);
        sb.append(" call_to_action:");
        sb.append(callToAction);
        sb.append(" description:");
        sb.append(description);
        sb.append(" icon:");
        sb.append(icon);
        sb.append(" id:");
        sb.append(id);
        sb.append(" impression_url:");
        sb.append(impressionUrl);
        sb.append(" market_url:");
        sb.append(marketUrl);
        sb.append(" pkgname:");
        sb.append(pkgname);
        sb.append(" preload_interval:");
        sb.append(preloadInterval);
        sb.append(" rate:");
        sb.append(rate);
        sb.append(" size:");
        sb.append(size);
        sb.append(" title:");
        sb.append(title);
        sb.append(" creatives:");
        // Pairs are written with no separator between them and in HashMap iteration order, which
        // need not match the JSON order.
        for (Map.Entry<String, String> entry : creatives.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    /** JSON字段 size */
    private String size;
}
