/*
 * Shows the app drawer panel: setup must run first to find the search box and list and to register
 * this view as their text and back-key listener. Each show then reloads the visible apps, sorts
 * them, picks a prediction row from launch counts and builds a fresh AppListModel and
 * AllAppsAdapter. Typing filters that model by label and refreshes the adapter, and the back key
 * hides the panel. The apps list and the model are replaced on every show, so a search runs over
 * the latest load.
 */
package com.zenrinor.launcher.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.sort.AppSorter;
import com.zenrinor.launcher.sort.LaunchStatDao;
import com.zenrinor.launcher.sort.StatDataBean;
import com.zenrinor.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The all-apps panel: a search box over the apps that are not hidden, in letter sections, with a
 * prediction row of the most launched apps (the launch counts of sort/).
 */
public class AllAppsContainerView extends FrameLayout implements TextWatcher,
        AllAppsSearchEditView.OnBackKeyListener {
    private Launcher launcher;
    private AllAppsSearchEditView searchView;
    private RecyclerView listView;
    private AllAppsAdapter adapter;
    private AppListModel model;
    private List<AppInfo> apps = new ArrayList<>();

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Launcher launcher) {
        this.launcher = launcher;
        searchView = (AllAppsSearchEditView) findViewById(R.id.all_apps_search);
        listView = (RecyclerView) findViewById(R.id.all_apps_list);
        searchView.addTextChangedListener(this);
        searchView.setOnBackKeyListener(this);
    }

    /** Loads the apps and counts again and shows the panel with an empty search. */
    public void show() {
        LauncherModel launcherModel = LauncherApp.getInstance().getModel();
        // The list is sorted in place before the model copies it, so the grid follows the sorter's
        // order.
        apps = launcherModel.getApps(LauncherModel.COMPONENTS_HIDDEN, false);
        AppSorter.getInstance(getContext()).sortAppInfos(apps);
        // predictedApps reads the apps field, so it must run after the assignment above.
        model = new AppListModel(apps, predictedApps());
        if (adapter != null) {
            // Each show makes a new adapter, so the old one's section decoration is taken off
            // first and decorations do not pile up on the list.
            listView.removeItemDecoration(adapter.getSectionDecoration());
        }
        adapter = new AllAppsAdapter(getContext(), model, null, launcher, null);
        adapter.setEmptyText(getResources().getString(R.string.a_all_apps_no_results));
        listView.setLayoutManager(adapter.getLayoutManager());
        listView.addItemDecoration(adapter.getSectionDecoration());
        listView.setAdapter(adapter);
        // Applies the current column count as the span count now that the adapter exists.
        onGridSizeChanged();
        // Clearing the text fires afterTextChanged with an empty query, which resets the filter on
        // the new model.
        searchView.setText("");
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** The apps launched most often, as many as fit in one row. */
    private List<AppInfo> predictedApps() {
        // Orders every stored stat by launch count, highest first, then walks them and collects
        // the apps whose component matches each stat's provider string. With four columns and
        // counts 12, 9, 5, 2 and 1, the row takes the apps behind the highest counts until four
        // are collected.
        List<StatDataBean> stats = new ArrayList<>(
                LaunchStatDao.getInstance(getContext()).getAllStats().values());
        Collections.sort(stats, new Comparator<StatDataBean>() {
            @Override
            public int compare(StatDataBean a, StatDataBean b) {
                return Long.compare(b.launchTimes, a.launchTimes);
            }
        });
        List<AppInfo> predicted = new ArrayList<>();
        for (StatDataBean stat : stats) {
            // A provider string that does not parse gives null, which equals no component, so that
            // stat adds nothing.
            ComponentName component = ComponentName.unflattenFromString(stat.provider);
            for (AppInfo app : apps) {
                if (app.componentName.equals(component)) {
                    predicted.add(app);
                }
            }
            if (predicted.size() == columns()) {
                break;
            }
        }
        return predicted;
    }

    private int columns() {
        // The result is never less than 1, so the span count and the prediction cap stay positive
        // even if the profile reports 0 columns.
        return Math.max(1, launcher.getDeviceProfile().baseProfile.columns);
    }

    /** The grid takes the workspace's column count. */
    public void onGridSizeChanged() {
        // Before the first show there is no adapter, so the call does nothing.
        if (adapter != null) {
            adapter.setSpanCount(columns());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text changes before the first show have no model to filter.
        if (model == null) {
            return;
        }
        // Matches a lower-cased substring of the label: a query of " Cam " becomes "cam" and finds
        // "Camera" and "Webcam".
        String query = s.toString().trim().toLowerCase(Locale.getDefault());
        if (query.isEmpty()) {
            // A null filter brings back all apps together with the prediction row.
            model.setFilter(null);
        } else {
            ArrayList<ComponentKey> found = new ArrayList<>();
            for (AppInfo app : apps) {
                if (String.valueOf(app.title).toLowerCase(Locale.getDefault()).contains(query)) {
                    // The key also carries the user, but AppListModel matches only on the
                    // component.
                    found.add(new ComponentKey(app.componentName, app.user));
                }
            }
            model.setFilter(found);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackKey() {
        hide();
    }
}
