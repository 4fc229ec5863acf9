/*
 * Shows a dialog listing the launcher's apps so the user can bind one to the gesture keyed by this
 * fragment's tag. setupList attaches the adapter first and then fills the shared apps field from
 * the launcher model and sorts it. The adapter reads that field only when the list counts and
 * binds rows. A row click writes the tag into two JSON maps kept in LauncherPreference: the record
 * map gets "app" and the appinfo map gets the app's flattened component name. It then asks the
 * fragment tagged "gestureDetectorFragment" to refresh its summaries and closes the dialog.
 */
package com.zenrinor.launcher.gesture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.sort.AppSorter;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.themelauncher.pokemon.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class AppSelectDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Assigned in setupList during onCreateDialog; getItemCount and bindItem both read it, so row
     * positions index straight into this list.
     */
    private ArrayList<AppInfo> apps;

    /**
     * The adapter is attached before apps is assigned; this works because the adapter has no rows
     * of its own and reads apps only when the RecyclerView later counts and binds items.
     */
    private void setupList(View view) {
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AppListAdapter adapter = new AppListAdapter();
        mRecyclerView.setAdapter(adapter);
        apps = LauncherApp.getInstance().getModel().getApps(0, false);
        // The rows follow whatever order apps holds once sortAppInfos has run on it.
        AppSorter.getInstance(getActivity()).sortAppInfos(apps);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.select_app_dialog_layout, null);
        setupList(view);
        builder.setView(view);
        Dialog menudDialog = builder.show();
        menudDialog.setCanceledOnTouchOutside(false);
        menudDialog.getWindow().setWindowAnimations(R.style.GestureListDialogWindowAnim);
        return menudDialog;
    }

    /**
     * Rows use their own listeners, set in bindItem, so this method has nothing to handle.
     */
    @Override
    public void onClick(View v) {

    }

    class AppListAdapter extends RecyclerView.Adapter {

        class AppViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lineApp;
            public TextView titleView;
            public ImageView appIcon;

            /**
             * Inflating with a null parent leaves the row without layout params, so they are set
             * here: full width and a fixed 80 dp height converted to pixels with the activity's
             * display metrics.
             */
            public AppViewHolder(View itemView) {
                super(itemView);
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dpToPx(80f, dm)));
                lineApp = (LinearLayout) itemView.findViewById(R.id.line_app);
                appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
                titleView = (TextView) itemView.findViewById(R.id.title);
            }
        }

        public AppListAdapter() {

        }

        /**
         * A fresh listener is installed on each bind and captures this row's AppInfo, so a
         * recycled holder always acts on the app it currently shows.
         */
        public void bindItem(AppViewHolder holder, int position) {
            final AppInfo info = apps.get(position);
            holder.itemView.setClickable(true);
            holder.titleView.setText(info.title);
            holder.appIcon.setImageBitmap(info.iconBitmap);
            holder.lineApp.setOnClickListener(new View.OnClickListener() {
                private HashMap<String, String> gestureMap;

                @Override
                public void onClick(View v) {
                    // The record map is keyed by the fragment tag; putting "app" replaces any
                    // earlier choice stored under the same tag.
                    String json = LauncherPreference.getInstance().getRecordGesture();
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    HashMap<String, String> map = (HashMap<String, String>) JsonUtils.fromJson(json, type);
                    map.put(getTag(), "app");
                    LauncherPreference.getInstance().setRecordGesture(JsonUtils.toJson(map));

                    // A null appinfo JSON starts an empty map, so the first binding still
                    // succeeds; other tags' entries are kept and written back.
                    json = LauncherPreference.getInstance().getAppinfoGesture();
                    Type type1 = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    if (json != null) {
                        gestureMap = (HashMap<String, String>) JsonUtils.fromJson(json, type1);
                    } else {
                        gestureMap = new HashMap<>();
                    }

                    // flattenToString gives "package/class", e.g.
                    // "com.example.mail/com.example.mail.Inbox".
                    gestureMap.put(getTag(), info.componentName.flattenToString());
                    LauncherPreference.getInstance().setAppinfoGesture(JsonUtils.toJson(gestureMap));
                    // Both preferences are saved before the settings fragment rereads them in
                    // updateSummaries; the dialog is dismissed last.
                    GestureSettingsFragment gestureSettingsFragment = (GestureSettingsFragment) getFragmentManager().findFragmentByTag("gestureDetectorFragment");
                    gestureSettingsFragment.updateSummaries();
                    getDialog().dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates AppViewHolder instances.
            bindItem((AppViewHolder) holder, position);
        }

        public AppViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Every row comes from the same item layout; viewType is ignored.
            View itemView = View.inflate(getActivity(), R.layout.applist_dailog_item, null);
            return new AppViewHolder(itemView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = createItemHolder(parent, viewType);
            return holder;
        }
    }
}
