/*
 * Orders app and shortcut lists in place by a pinyin key of their titles. Each sort first applies
 * the app comparator, then buckets items by the pinyin of the title in a TreeMap ordered by the
 * label comparator, and finally rewrites the list as the buckets in key order. Because the list
 * was sorted before bucketing, items that share a key keep the app comparator's order.
 */
package com.zenrinor.launcher.sort;

import android.content.Context;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.ShortcutInfo;
import com.zenrinor.launcher.pinyin.PinyinHelper;
import com.zenrinor.launcher.model.AppNameComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AppSorter {

    private static AppSorter instance;
    private PinyinHelper pinyinHelper;
    private AppNameComparators model;
    private Context context;

    private AppSorter(Context context) {
        this.pinyinHelper = new PinyinHelper(context);
        this.model = new AppNameComparators(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static AppSorter getInstance(Context context) {
        if (instance == null) {
            instance = new AppSorter(context);
        }
        return instance;
    }

    private String toSortKey(CharSequence title) {
        String pinyin = pinyinHelper.toPinyin(title);
        return pinyin;
    }

    public void sortAppInfos(List<AppInfo> appInfoList) {
        Collections.sort(appInfoList, model.getAppComparator());
        // The TreeMap treats keys its comparator finds equal as one bucket, so titles with the
        // same pinyin, for example two apps both titled "Mail", end up adjacent.
        TreeMap<String, ArrayList<AppInfo>> map = new TreeMap<String, ArrayList<AppInfo>>(model.getLabelComparator());
        for (AppInfo appInfo : appInfoList) {
            String key = toSortKey(appInfo.title);
            ArrayList<AppInfo> list = map.get(key);
            if (list == null) {
                list = new ArrayList<AppInfo>();
                map.put(key, list);
            }
            list.add(appInfo);
        }

        List<AppInfo> finalSortedList = new ArrayList<AppInfo>(appInfoList.size());
        Set<Map.Entry<String, ArrayList<AppInfo>>> entries = map.entrySet();
        for (Map.Entry<String, ArrayList<AppInfo>> entry : entries) {
            finalSortedList.addAll(entry.getValue());
        }
        // Clearing and refilling changes the caller's own list rather than returning a new one; an
        // empty input stays empty.
        appInfoList.clear();
        appInfoList.addAll(finalSortedList);
    }

    public void sortShortcuts(List<ShortcutInfo> shortcutList) {
        Collections.sort(shortcutList, model.getAppComparator());
        // Same bucketing as sortAppInfos, applied to shortcut titles.
        TreeMap<String, ArrayList<ShortcutInfo>> map = new TreeMap<String, ArrayList<ShortcutInfo>>(model.getLabelComparator());
        for (ShortcutInfo appInfo : shortcutList) {
            String key = toSortKey(appInfo.title);
            ArrayList<ShortcutInfo> list = map.get(key);
            if (list == null) {
                list = new ArrayList<ShortcutInfo>();
                map.put(key, list);
            }
            list.add(appInfo);
        }

        List<ShortcutInfo> finalSortedList = new ArrayList<ShortcutInfo>(shortcutList.size());
        Set<Map.Entry<String, ArrayList<ShortcutInfo>>> entries = map.entrySet();
        for (Map.Entry<String, ArrayList<ShortcutInfo>> entry : entries) {
            finalSortedList.addAll(entry.getValue());
        }
        shortcutList.clear();
        shortcutList.addAll(finalSortedList);
    }

}
