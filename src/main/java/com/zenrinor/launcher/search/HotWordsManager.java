/*
 * Fetches a list of hot search words with a Volley GET, keeps the latest usable result in one
 * shared instance, and hands out copies of it. loadHotWords first cancels any pending request with
 * the same tag, then sends the request. A reply is parsed into TextResult items that replace the
 * stored list in place. A reply with no usable items leaves the stored list as it was. getWords,
 * hasHotWords and pickRandom read the stored list, and before the first usable reply they find no
 * words.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.search.item.TextResult;
import com.zenrinor.launcher.util.NetworkHelper;
import com.zenrinor.launcher.util.NetworkUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotWordsManager {
    /**
     * Null until the first reply with at least one usable word. Later usable replies replace its
     * contents in place.
     */
    private List<TextResult> hotWords;
    /**
     * Index chosen by the last pickRandom call; it starts at 0.
     */
    private int lastIndex;

    private HotWordsManager() {
    }

    /**
     * Set on every request and used by cancelRequests to drop pending ones.
     */
    private String requestTag = "hotWordsTask";
    private String hotWordsUrl = "http://news.hotwords.example/hotwords";

    /**
     * Items are read only when "status" is 0; any other status gives an empty list. Each entry
     * needs all four string keys, or getString throws. The catch then ends parsing and keeps the
     * entries already added. An entry is kept only with a usable title: source goes to actionText,
     * url to summaryText and textColor to detailText.
     */
    private List<TextResult> parseHotWords(JSONObject response) {
        List<TextResult> results = new ArrayList<TextResult>();
        try {
            if (response.getInt("status") == 0) {
                JSONArray datas = response.getJSONArray("datas");
                for (int i = 0; i < datas.length(); i++) {
                    TextResult result = new TextResult();
                    JSONObject data = datas.getJSONObject(i);
                    String title = data.getString("title");
                    String url = data.getString("url");
                    String source = data.getString("source");
                    String textColor = data.getString("textColor");
                    if (isValidText(title)) {
                        result.titleText = title;
                        if (isValidText(source)) {
                            result.actionText = source;
                        }
                        if (isValidText(url)) {
                            result.summaryText = url;
                        }
                        if (isValidText(textColor)) {
                            result.detailText = textColor;
                        }
                        results.add(result);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    private boolean isValidText(String text) {
        // The literal strings "null" and "undefined" count as missing, as do null and "".
        return !TextUtils.isEmpty(text) && !"null".equals(text) && !"undefined".equals(text);
    }

    public boolean hasHotWords(Context context) {
        // False when NetworkUtils reports no network, even with words stored.
        return hotWords != null && hotWords.size() != 0 && NetworkUtils.isNetworkAvailable(context);
    }

    private static HotWordsManager instance;

    public static HotWordsManager getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new HotWordsManager();
        }
        return instance;
    }

    public void cancelRequests() {
        if (requestTag != null) {
            NetworkHelper.cancelRequests(requestTag, null);
        }
    }

    public void loadHotWords() {
        // Cancels the previous request first, so only the latest request's reply is expected.
        cancelRequests();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, hotWordsUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    List<TextResult> results = parseHotWords(response);
                    Log.d("HotWordsManager", "onResponse: " + results.size());
                    // An empty parse returns here, so both the stored words and the update time
                    // stay unchanged.
                    if (results.size() == 0) return;
                    if (hotWords == null) {
                        hotWords = results;
                    } else {
                        hotWords.clear();
                        hotWords.addAll(results);
                    }
                }
                // Also reached when the response is null, which records the time without touching
                // the words. The error listener does not record it.
                LauncherPreference.getInstance().setHotPotUpdateTime(System.currentTimeMillis());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setTag(requestTag);
        NetworkHelper.getRequestQueue(LauncherApp.getInstance().getContext().getApplicationContext()).add(request);
    }

    /**
     * A new list on each call, empty before the first load, so callers can change it without
     * touching the stored words.
     */
    public List<TextResult> getWords() {
        List<TextResult> list = new ArrayList<TextResult>();
        if (hotWords != null) list.addAll(hotWords);
        return list;
    }

    public void refresh() {
        loadHotWords();
    }

    // Picks a random hot word, avoiding the one picked last time.
    public TextResult pickRandom() {
        TextResult result = null;
        if (hotWords != null && hotWords.size() != 0) {
            int size = hotWords.size();
            Random random = new Random();
            int next = lastIndex;
            // With more than one word, it draws again until the index differs from the last one.
            // For example, with 3 words and lastIndex 1, drawing 1 then 2 returns index 2. On the
            // first call lastIndex is 0, so with two or more words index 0 is never picked first.
            // With one word the result is always index 0.
            if (size > 1) {
                while (lastIndex == next) {
                    next = random.nextInt(size);
                }
            } else {
                next = 0;
            }
            lastIndex = next;
            result = hotWords.get(lastIndex);
        }
        return result;
    }
}
