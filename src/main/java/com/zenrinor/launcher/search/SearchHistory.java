/*
 * Keeps up to ten recent web search queries, newest first, in one process-wide instance, and
 * stores them as a JSON string array under a single preferences key through NetworkUtils.
 * getHistory loads from storage only while the in-memory list is empty, and addQuery and
 * clearHistory change the list and then write it back.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.text.TextUtils;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    private static SearchHistory instance;
    private ArrayList<String> history = new ArrayList<>();
    private Context context;

    /**
     * The first caller's context fixes the instance, and later contexts are ignored.
     */
    public static SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(context);
        }
        return instance;
    }

    private SearchHistory(Context context) {
        if (context != null) {
            // The application context is kept so that the singleton does not hold on to an
            // Activity.
            this.context = context.getApplicationContext();
        }
    }

    private void saveHistory() {
        try {
            String data = new Gson().toJson(this.history);
            NetworkUtils.putValue(context, LauncherApp.getPreferencesName(), "pref_websearch_history_key", data);
        } catch (Exception ignored) {
        }

    }

    /**
     * Adds the parsed entries to the current list instead of replacing it, and returns that same
     * live list, which WebHistoryAdapter also holds.
     */
    public ArrayList<String> loadHistory() {
        String history = NetworkUtils.getString(context, LauncherApp.getPreferencesName(), "pref_websearch_history_key");
        ArrayList<String> list = new Gson().fromJson(history, new TypeToken<List<String>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            this.history.addAll(list);
        }
        return this.history;
    }

    public void addQuery(String query) {
        if (!TextUtils.isEmpty(query)) {
            // Loads the stored entries first, so the save below does not overwrite them with only
            // this query.
            getHistory();
            if (history.contains(query)) {
                // 删除旧的并添加到第一条
                history.remove(query);
                history.add(0, query);
            } else {
                // 原先的查询记录数
                if (history.size() >= 10) {
                    // 移除最旧的
                    history.add(0, query);
                    // With ten entries a to j, the new query goes to index 0, and j, which is now
                    // at index 10, is dropped.
                    history.remove(10);
                } else {
                    history.add(0, query);
                }
            }
            saveHistory();
        }
    }

    public ArrayList<String> getHistory() {
        // history is never null here, and an empty list causes a reload from storage on every
        // call.
        if (history != null && history.size() > 0) {
            return history;
        }
        return loadHistory();
    }

    public void clearHistory() {
        history.clear();
        saveHistory();
    }
}
