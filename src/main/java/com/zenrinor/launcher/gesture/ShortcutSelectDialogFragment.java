/*
 * Shows a dialog listing activities that answer the "android.intent.action.ABC_SHORTCUT" action so
 * one can be bound under this fragment's tag. setupList attaches the adapter, then fills shortcuts
 * from a PackageManager query and takes the launcher's IconCache. When binding a row, the adapter
 * builds a ShortcutInfo through CreateShortcutActivity for the row's title and icon. A click
 * stores "launcher_shortcut" in the record JSON map and the activity's flattened component name in
 * the appinfo JSON map, both under the tag. It then refreshes the fragment tagged
 * "gestureDetectorFragment" and closes the dialog.
 */
package com.zenrinor.launcher.gesture;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.CreateShortcutActivity;
import com.zenrinor.launcher.IconCache;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.ShortcutInfo;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.themelauncher.pokemon.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShortcutSelectDialogFragment extends DialogFragment {
    /**
     * Set in setupList and read in bindItem to resolve each shortcut's icon.
     */
    private IconCache iconCache;

    /**
     * The adapter is attached before shortcuts exists; this works because it reads the list only
     * when rows are counted and bound.
     */
    private void setupList(View view) {
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ShortcutListAdapter adapter = new ShortcutListAdapter();
        mRecyclerView.setAdapter(adapter);

        PackageManager pgkManager = getActivity().getPackageManager();
        shortcuts = new ArrayList<>();
        Intent shortcutsIntent = new Intent("android.intent.action.ABC_SHORTCUT");
        // Flags 0 applies no extra filtering; an empty result leaves the dialog with no rows.
        List<ResolveInfo> shortcutInfos = pgkManager.queryIntentActivities(shortcutsIntent, 0);
        shortcuts.addAll(shortcutInfos);
        iconCache = LauncherApp.getInstance().getIconCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create() only builds the dialog, and the DialogFragment shows it; touches outside do not
        // cancel it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.shortcut_dialog_layout, null);
        setupList(view);
        builder.setView(view);
        Dialog menudDialog = builder.create();
        menudDialog.setCanceledOnTouchOutside(false);
        menudDialog.getWindow().setWindowAnimations(R.style.GestureListDialogWindowAnim);
        return menudDialog;
    }

    /**
     * Holds the ResolveInfo results under the Object type; bindItem casts each entry back.
     */
    private ArrayList<Object> shortcuts;

    class ShortcutListAdapter extends RecyclerView.Adapter {

        class ShortcutViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lineApp;
            public TextView titleView;
            public ImageView appIcon;

            /**
             * Inflating with a null parent leaves no layout params, so the row is set to full
             * width and a fixed 80 dp height in pixels.
             */
            public ShortcutViewHolder(View itemView) {
                super(itemView);
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dpToPx(80f, dm)));
                lineApp = (LinearLayout) itemView.findViewById(R.id.line_app);
                appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
                titleView = (TextView) itemView.findViewById(R.id.title);
            }
        }

        public ShortcutListAdapter() {

        }

        /**
         * A ShortcutInfo is rebuilt from the activity's class name on every bind, and a fresh
         * listener captures this row's ResolveInfo, so recycled rows act on what they show.
         */
        public void bindItem(ShortcutViewHolder holder, int position) {
            final ResolveInfo info = (ResolveInfo) shortcuts.get(position);
            ShortcutInfo shortcutInfo = CreateShortcutActivity.createShortcutInfoForClass(info.activityInfo.name, getActivity());
            holder.titleView.setText(shortcutInfo.title);
            holder.appIcon.setImageBitmap(shortcutInfo.getIcon(iconCache));
            holder.lineApp.setOnClickListener(new View.OnClickListener() {

                private HashMap<String, String> gestureMap;

                @Override
                public void onClick(View v) {
                    // Built from the activity's package and class name; flattenToString later
                    // turns it into "package/class".
                    ComponentName componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    String json = LauncherPreference.getInstance().getRecordGesture();
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    // Putting "launcher_shortcut" under the tag replaces any earlier choice stored
                    // for the same tag.
                    HashMap<String, String> map = (HashMap<String, String>) JsonUtils.fromJson(json, type);
                    map.put(getTag(), "launcher_shortcut");
                    LauncherPreference.getInstance().setRecordGesture(JsonUtils.toJson(map));

                    // A null appinfo JSON starts an empty map; entries for other tags are kept and
                    // written back.
                    json = LauncherPreference.getInstance().getAppinfoGesture();
                    Type type1 = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    if (json != null) {
                        gestureMap = (HashMap<String, String>) JsonUtils.fromJson(json, type1);
                    } else {
                        gestureMap = new HashMap<>();
                    }

                    gestureMap.put(getTag(), componentName.flattenToString());
                    LauncherPreference.getInstance().setAppinfoGesture(JsonUtils.toJson(gestureMap));
                    // Both preferences are saved before the settings fragment rereads them; the
                    // dialog closes last.
                    GestureSettingsFragment gestureSettingsFragment = (GestureSettingsFragment) getFragmentManager().findFragmentByTag("gestureDetectorFragment");
                    gestureSettingsFragment.updateSummaries();
                    getDialog().dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return shortcuts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates ShortcutViewHolder
            // instances.
            bindItem((ShortcutViewHolder) holder, position);
        }

        public ShortcutViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // All rows share one item layout; viewType is ignored.
            View itemView = View.inflate(getActivity(), R.layout.applist_dailog_item, null);
            return new ShortcutViewHolder(itemView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = createItemHolder(parent, viewType);
            return holder;
        }
    }
}
