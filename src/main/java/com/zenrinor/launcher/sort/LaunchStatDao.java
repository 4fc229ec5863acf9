/*
 * Keeps per-component launch counts and last launch times in memory and mirrors them to the file
 * stat_data.json. The single instance loads the file once when created; each recordLaunch updates
 * the map and then rewrites the whole file. Keys are flattened component names, so the map's order
 * is alphabetical rather than by use.
 */
package com.zenrinor.launcher.sort;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LaunchStatDao {

    private static LaunchStatDao instance;
    private TreeMap<String, StatDataBean> stats = new TreeMap<>();
    private Context context;

    private LaunchStatDao(Context context) {
        this.context = context.getApplicationContext();
        loadStats();
    }

    public static LaunchStatDao getInstance(Context context) {
        if (instance == null) {
            instance = new LaunchStatDao(context);
        }
        return instance;
    }

    private void loadStats() {
        if (stats.size() != 0) {
            stats.clear();
        }
        String result = FileUtils.readFileAsString(context, "stat_data.json");
        try {
            // Any parse failure is only logged, leaving the map empty; a null or empty result adds
            // nothing.
            HashMap<String, StatDataBean> data = (HashMap<String, StatDataBean>) JsonUtils
                    .fromJson(result, new TypeToken<HashMap<String, StatDataBean>>() {
                    }.getType());
            if (data != null && data.size() != 0) {
                stats.putAll(data);
            }
        } catch (Exception e) {
            Log.e("StatDao", "init: load stat json data error!");
        }
    }

    // Drops up to 500 entries, in key order
    private void trimStats() {
        Iterator<Map.Entry<String, StatDataBean>> iterator = stats.entrySet().iterator();
        int count = 0;
        while (iterator.hasNext() && count < 500) {
            iterator.next();
            iterator.remove();
            count++;
        }
    }

    public TreeMap<String, StatDataBean> getAllStats() {
        // The clone is a new map but holds the same StatDataBean objects, so changing a returned
        // bean changes the stored stats.
        return (TreeMap<String, StatDataBean>) stats.clone();
    }

    public void recordLaunch(ComponentName componentName) {
        if (componentName != null) {
            StatDataBean dataBean = stats.get(componentName.flattenToString());
            if (dataBean == null) {
                dataBean = new StatDataBean();
                dataBean.launchTimes = 1;
                dataBean.provider = componentName.flattenToString();
                // Trimming runs only when the map already holds more than 1000 entries: with 1001
                // it removes the first 500 keys alphabetically, leaving 501, and the new entry
                // makes 502.
                if (stats.size() > 1000) {
                    trimStats();
                }
                stats.put(dataBean.provider, dataBean);
            } else {
                dataBean.launchTimes = dataBean.launchTimes + 1;
            }
            // New and existing entries both get the current time; a null componentName records
            // nothing and writes no file.
            dataBean.lastLaunchTime = System.currentTimeMillis();
            String json = JsonUtils.toJson(stats);
            FileUtils.writeStringToFile(context, "stat_data.json", json);
        }
    }

}
