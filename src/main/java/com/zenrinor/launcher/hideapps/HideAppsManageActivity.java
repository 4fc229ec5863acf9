/*
 * Checklist screen for choosing which apps are hidden. loadApps runs on every resume and fills the
 * rows: components currently hidden come first, then every app from getApps(0, false) sorted by
 * AppSorter; it also seeds initialHidden and hiddenSelection. Row taps change only
 * hiddenSelection, and nothing reaches the model until onPause, when saveSelection applies the
 * differences. onDestroy then asks the launcher's hidden-apps view to refresh.
 */
package com.zenrinor.launcher.hideapps;

import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.EnabledComponent;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.sort.AppSorter;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class HideAppsManageActivity extends AppCompatActivity {
    private ArrayList<AppInfo> allApps;
    /**
     * Maps each hidden component to its model entry, which supplies the title and icon for the
     * leading rows.
     */
    private HashMap<ComponentName, LauncherModel.AppEntry> componentMap;
    private ArrayList<EnabledComponent> shortcutItems = new ArrayList();
    /**
     * Hidden components as of the last loadApps: the baseline that saveSelection diffs against.
     */
    private Set<ComponentName> initialHidden = new HashSet();
    /**
     * Components the user wants hidden; each row's check mirrors membership here.
     */
    private Set<ComponentName> hiddenSelection = new HashSet();
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private void loadApps() {
        LauncherModel model = LauncherApp.getInstance().getModel();
        shortcutItems = model.getEnabledComponents(LauncherModel.COMPONENTS_HIDDEN);
        componentMap = model.getAppEntryMap();
        allApps = model.getApps(0, false);
        AppSorter sortImpl = AppSorter.getInstance(getApplicationContext());
        sortImpl.sortAppInfos(allApps);

        // initialHidden is rebuilt, but hiddenSelection is only added to, so picks made before a
        // pause stay selected after resume.
        initialHidden.clear();
        for (EnabledComponent item : shortcutItems) {
            ComponentName cn = new ComponentName(item.packageName, item.className);
            initialHidden.add(cn);
            hiddenSelection.add(cn);
        }
    }

    // Applies only the differences between the initial and the selected hidden apps
    private void saveSelection() {
        // Example: initial {A, B} and selection {B, C} give showApps {A} and hidApps {C}; B is
        // left alone.
        Set<ComponentName> showApps = new HashSet(initialHidden);
        Set<ComponentName> hidApps = new HashSet(hiddenSelection);
        showApps.removeAll(hiddenSelection);
        hidApps.removeAll(initialHidden);
        // Each set goes to the model only when it is not empty, with one call for hiding and one
        // for showing.
        if (hidApps.size() != 0){
            LauncherApp.getInstance().getModel().setAppsHidden(getApplicationContext(), hidApps, true);
        }
        if (showApps.size() != 0) {
            LauncherApp.getInstance().getModel().setAppsHidden(getApplicationContext(), showApps, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.pref_applist_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.pref_tools_add_hide_app));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(new ManageAppsAdapter());
        ViewStyler.applyStyle((ViewGroup)findViewById(R.id.root_view));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from reaching the launcher or its view are ignored, so closing this
            // screen does not fail on them.
            LauncherApp.getInstance().getLauncher().mHideAppsView.refresh();
        }catch (Exception e){
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the choices even if the activity is destroyed afterwards.
        saveSelection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads first and then rebinds all rows, so rows reflect the fresh lists.
        loadApps();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    class ManageAppsAdapter extends RecyclerView.Adapter {

        public ManageAppViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ManageAppViewHolder(View.inflate(HideAppsManageActivity.this, R.layout.pref_applist_activity_item, null));
        }

        public void bindHolder(ManageAppViewHolder holder, int position) {
            AppInfo info;
            // Positions map onto two lists. With 3 hidden components and 10 apps there are 13
            // rows, and position 5 shows allApps[2].
            if (position < shortcutItems.size()) {
                EnabledComponent item = shortcutItems.get(position);
                LauncherModel.AppEntry shortcutCIS = componentMap.get(new ComponentName(item.packageName, item.className));
                info = shortcutCIS.appInfo;
            } else {
                info = allApps.get(position - shortcutItems.size());
            }
            holder.checkBox.setText(info.title);
            holder.iconView.setImageBitmap(info.iconBitmap);
            // The check shows membership in hiddenSelection, not the saved state.
            if (hiddenSelection.contains(info.componentName)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.rootView.setTag(info);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current check decides the set change, so the set and the checkbox flip
                    // together.
                    if (holder.checkBox.isChecked()){
                        hiddenSelection.remove(((AppInfo)v.getTag()).componentName);
                    } else {
                        hiddenSelection.add(((AppInfo)v.getTag()).componentName);
                    }
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
        }

        @Override
        public int getItemCount() {
            return allApps.size() + shortcutItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ManageAppViewHolder appVH = (ManageAppViewHolder) holder;
            bindHolder(appVH, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class ManageAppViewHolder extends com.zenrinor.launcher.theme.ThemeViewHolder {
            public LinearLayout rootView;
            public ImageView iconView;
            public CheckedTextView checkBox;

            public ManageAppViewHolder(View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
                iconView = (ImageView) itemView.findViewById(R.id.app_icon);
                checkBox = (CheckedTextView) itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
