package com.zenrinor.launcher.allapps;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the all-apps grid: the prediction row, then the apps in sections by the first letter
 * of their label, each section after a spacer; with a search filter, only the apps found.
 */
public class AppListModel {
    public static final int VIEW_TYPE_SPACER = 0;
    public static final int VIEW_TYPE_APP = 1;
    public static final int VIEW_TYPE_PREDICTION = 2;

    /** A run of apps whose labels start with the same letter. */
    public static class Section {
        public int numApps;
    }

    /** One cell of the grid. */
    public static class AppEntry {
        public int viewType;
        public AppInfo appInfo;
        public Section sectionInfo;
        public String sectionName;
        /** Position of the app within its section. */
        public int sectionAppIndex;
    }

    private final List<AppInfo> apps;
    private final List<AppInfo> predictedApps;
    private ArrayList<ComponentKey> filter;
    private final ArrayList<AppEntry> adapterItems = new ArrayList<AppEntry>();

    /**
     * apps in the order to show, predictedApps for the row above them.
     */
    public AppListModel(List<AppInfo> apps, List<AppInfo> predictedApps) {
        this.apps = new ArrayList<AppInfo>(apps);
        this.predictedApps = new ArrayList<AppInfo>(predictedApps);
        rebuild();
    }

    /**
     * Shows only the apps found by a search; null shows all again.
     */
    public void setFilter(ArrayList<ComponentKey> results) {
        filter = results;
        rebuild();
    }

    public List<AppEntry> getAdapterItems() {
        return adapterItems;
    }

    public List<AppInfo> getPredictedApps() {
        return predictedApps;
    }

    public boolean hasFilter() {
        return filter != null;
    }

    public boolean hasNoFilteredResults() {
        return filter != null && adapterItems.isEmpty();
    }

    private void rebuild() {
        adapterItems.clear();
        if (filter == null && !predictedApps.isEmpty()) {
            for (AppInfo app : predictedApps) {
                AppEntry entry = new AppEntry();
                entry.viewType = VIEW_TYPE_PREDICTION;
                entry.appInfo = app;
                entry.sectionName = "";
                adapterItems.add(entry);
            }
            AppEntry spacer = new AppEntry();
            spacer.viewType = VIEW_TYPE_SPACER;
            spacer.sectionName = "";
            adapterItems.add(spacer);
        }
        Section section = null;
        String lastName = null;
        for (AppInfo app : apps) {
            if (filter != null && !inFilter(app)) {
                continue;
            }
            String name = sectionNameOf(app);
            if (section == null || !name.equals(lastName)) {
                // Each section starts a row of its own, after a spacer (the grid's labels go on
                // the first app after a spacer).
                if (!adapterItems.isEmpty() && adapterItems.get(adapterItems.size() - 1).viewType != VIEW_TYPE_SPACER) {
                    AppEntry spacer = new AppEntry();
                    spacer.viewType = VIEW_TYPE_SPACER;
                    spacer.sectionName = "";
                    adapterItems.add(spacer);
                }
                section = new Section();
                lastName = name;
            }
            AppEntry entry = new AppEntry();
            entry.viewType = VIEW_TYPE_APP;
            entry.appInfo = app;
            entry.sectionInfo = section;
            entry.sectionName = name;
            entry.sectionAppIndex = section.numApps++;
            adapterItems.add(entry);
        }
    }

    private boolean inFilter(AppInfo app) {
        for (ComponentKey key : filter) {
            if (key.componentName.equals(app.componentName)) {
                return true;
            }
        }
        return false;
    }

    private static String sectionNameOf(AppInfo app) {
        String label = app.title == null ? "" : app.title.toString().trim();
        if (label.isEmpty()) {
            return "";
        }
        String first = label.substring(0, 1).toUpperCase(Locale.getDefault());
        return Character.isLetter(first.charAt(0)) ? first : "#";
    }
}
