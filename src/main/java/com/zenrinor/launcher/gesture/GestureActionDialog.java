/*
 * Lets the user pick what one launcher gesture does from a list shown in a dialog. The fragment's
 * tag is the gesture's key, such as "pref_swipe_up". It picks the dialog title from the string
 * resource of that name and is the key into a gesture-to-action map stored as JSON in
 * LauncherPreference. Choosing a plain action writes it into the map, saves the map, asks the
 * fragment tagged "gestureDetectorFragment" to refresh its summaries and closes. Choosing the app
 * or shortcut entry closes this dialog and opens a separate picker under the same tag, and every
 * choice is reported to EventTracker.
 */
package com.zenrinor.launcher.gesture;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GestureActionDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Fixed menu rows in display order; type 1 rows apply their action directly and type 2 rows
     * open another picker.
     */
    private ArrayList<GestureItem> items;
    /**
     * Action stored for this dialog's gesture when it opened; bindItem checks the radio of the row
     * whose action equals it.
     */
    private String currentAction;
    /**
     * Whole gesture-to-action map decoded from preferences, kept so saveAction can change one
     * entry and write the whole map back.
     */
    private HashMap<String, String> actionMap;
    private TextView nameText;

    /**
     * Swaps in a different window animation before dismissing, so leaving for a follow-up picker
     * animates unlike a plain cancel, which keeps the DialogWindowAnim set in onCreateDialog.
     */
    private void dismissDialog() {
        getDialog().getWindow().setWindowAnimations(R.style.GestureDialogWindowAnim);
        getDialog().dismiss();
    }

    private void initViews(View v) {
        // The list is rebuilt each time the dialog is created; each action string is both the name
        // of the string resource used as the row label and the value saved in the map, so renaming
        // one changes both.
        items = new ArrayList<GestureItem>( );
        items.add(new GestureItem(1, "no_gesture"));
        items.add(new GestureItem(1, "open_menu"));
        items.add(new GestureItem(1, "open_search"));
        items.add(new GestureItem(1, "all_apps"));
        items.add(new GestureItem(1, "eidt_screens"));
        items.add(new GestureItem(1, "home_screen"));
        items.add(new GestureItem(1, "open_notification_bar"));
        items.add(new GestureItem(1, "launcher_settings"));
        items.add(new GestureItem(1, "lock_desktop_group"));
        items.add(new GestureItem(1, "boost"));
        items.add(new GestureItem(1, "show_hided_apps"));
        items.add(new GestureItem(1, "change_wallpaper"));
        items.add(new GestureItem(2, "launcher_shortcut"));
        items.add(new GestureItem(2, "app"));

        nameText = (TextView) v.findViewById(R.id.text_name);
        // The title comes from the string resource named by the tag, e.g. tag "pref_double_tap"
        // shows R.string.pref_double_tap.
        nameText.setText(getString(getResources().getIdentifier(getTag(), "string", getActivity().getPackageName())));
        actionMap = JsonUtils.fromJson(LauncherPreference.getInstance().getRecordGesture(), new TypeToken<HashMap<String, String>>() {
        }.getType());
        // Reads the stored action for this gesture before the adapter is attached, since bindItem
        // compares every row against it.
        currentAction = actionMap.get(getTag());
        RecyclerView gestureList = (RecyclerView) v.findViewById(R.id.recycler_view);
        gestureList.setLayoutManager(new LinearLayoutManager(getActivity()));
        gestureList.setAdapter(new GestureActionAdapter());

    }

    private void saveAction(String action) {
        actionMap.put(getTag(), action);
        // Overwrites any earlier action for this gesture while other entries are written back
        // unchanged; saving before updateSummaries matters because that method re-reads the JSON
        // from LauncherPreference rather than this map.
        LauncherPreference.getInstance().setRecordGesture(JsonUtils.toJson(actionMap));
        ((GestureSettingsFragment)getFragmentManager().findFragmentByTag("gestureDetectorFragment")).updateSummaries();
        getDialog().dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.gesture_dialog_layout, null);
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        initViews(v);
        builder.setView(v);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        // A choice, the Cancel button or back closes the dialog; taps outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;
    }

    /**
     * Row model: type chooses both the view holder and the click path, and action is both the
     * label's resource name and the saved value.
     */
    private class GestureItem {
        // 1: action applied directly, 2: opens a further picker dialog
        int type = 0;
        String action;
        public GestureItem(int type, String action) {
            this.type = type;
            this.action = action;
        }
    }

    /**
     * Adapter over items that reads the outer fragment's currentAction and tag for each row.
     */
    class GestureActionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            final GestureItem item = items.get(position);
            // Returns 1 or 2 so createItemHolder can pick a layout per row.
            return item.type;
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;
            // Type 2 rows use a layout whose holder is never given radio state; every other value,
            // including 1, gets the radio row.
            if (viewType == 2) {
                holder = new TextItemViewHolder(View.inflate(getActivity(), R.layout.gesture_dialog_view_item, null));
            } else {
                holder = new ItemViewHolder(View.inflate(getActivity(), R.layout.gesture_dialog_item, null));
            }
            return holder;
        }


        public void bindItem(ItemViewHolder holder, int position) {
            final GestureItem item = items.get(position);
            holder.itemView.setClickable(true);
            // Labels use the string resource named after the action, e.g. "open_menu" shows
            // R.string.open_menu.
            holder.text.setText(getResources().getIdentifier(item.action, "string", getActivity().getPackageName()));
            // Picker rows skip the radio, so only type 1 rows are checked; both branches set a
            // state because a recycled holder keeps its last check.
            if (!(holder instanceof TextItemViewHolder)) {
                if (currentAction.equals(item.action)) {
                    holder.radio.setChecked(true);
                } else {
                    holder.radio.setChecked(false);
                }

            }
            // holder is typed ItemViewHolder, so this reads the superclass's rootView even for a
            // TextItemViewHolder, which declares its own field of the same name.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 rows save nothing here; the follow-up picker is shown under this
                    // dialog's tag so it knows which gesture it sets.
                    if (item.type == 2) {
                        dismissDialog();
                        // Only "app" opens the app picker; the other type 2 row,
                        // "launcher_shortcut", opens the shortcut picker.
                        if (item.action.equals("app")) {
                            AppSelectDialogFragment appDialog = new AppSelectDialogFragment();
                            appDialog.show(getFragmentManager().beginTransaction(), getTag());
                        } else {
                            new ShortcutSelectDialogFragment().show(getFragmentManager().beginTransaction(), getTag());
                        }
                        getDialog().dismiss();
                    } else {
                        saveAction(item.action);
                    }
                    // Runs on both paths, after saving or after opening the picker, and sends the
                    // raw action name before reportGestureSelection sends its mapped label.
                    EventTracker.trackEvent("set_gesture", getTag(), item.action);
                    reportGestureSelection(item.action);
                }
            });
        }

        /**
         * Sends a second set_gesture event whose label is the action prefixed with "response_".
         * There are two exceptions: "eidt_screens" reports "response_edit_screens" and
         * "launcher_shortcut" reports "response_shortcut". "no_gesture" and unknown actions send
         * nothing.
         */
        private void reportGestureSelection(String action) {
            String gesture = getTag();
            switch (action) {
                case "no_gesture":
                    break;
                case "open_menu":
                    EventTracker.trackEvent("set_gesture", gesture, "response_open_menu");
                    break;
                case "open_search":
                    EventTracker.trackEvent("set_gesture", gesture, "response_open_search");
                    break;
                case "all_apps":
                    EventTracker.trackEvent("set_gesture", gesture, "response_all_apps");
                    break;
                case "eidt_screens":
                    EventTracker.trackEvent("set_gesture", gesture, "response_edit_screens");
                    break;
                case "home_screen":
                    EventTracker.trackEvent("set_gesture", gesture, "response_home_screen");
                    break;
                case "open_notification_bar":
                    EventTracker.trackEvent("set_gesture", gesture, "response_open_notification_bar");
                    break;
                case "launcher_settings":
                    EventTracker.trackEvent("set_gesture", gesture, "response_launcher_settings");
                    break;
                case "lock_desktop_group":
                    EventTracker.trackEvent("set_gesture", gesture, "response_lock_desktop_group");
                    break;
                case "boost":
                    EventTracker.trackEvent("set_gesture", gesture, "response_boost");
                    break;
                case "show_hided_apps":
                    EventTracker.trackEvent("set_gesture", gesture, "response_show_hided_apps");
                    break;
                case "change_wallpaper":
                    EventTracker.trackEvent("set_gesture", gesture, "response_change_wallpaper");
                    break;
                case "launcher_shortcut":
                    EventTracker.trackEvent("set_gesture", gesture, "response_shortcut");
                    break;
                case "app":
                    EventTracker.trackEvent("set_gesture", gesture, "response_app");
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder returns only ItemViewHolder or its subclass.
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Holder for type 1 rows, made full width and 56dp tall whatever the layout file says.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView text;
            public RadioButton radio;
            public RelativeLayout rootView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                // Layout params are set here because View.inflate with a null parent leaves the
                // row without params from the layout.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dpToPx(56.0F, dm)));
                radio = (RadioButton) itemView.findViewById(R.id.radio);
                text = (TextView) itemView.findViewById(R.id.text);
                rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            }
        }

        /**
         * Holder for type 2 rows; its constructor first runs the 56dp sizing of the superclass and
         * then overrides the height to 48dp.
         */
        class TextItemViewHolder extends ItemViewHolder {


            public TextView title;
            public RelativeLayout rootView;

            public TextItemViewHolder(View itemView) {
                super(itemView);
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dpToPx(48.0F, dm)));
                // Looks up the same R.id.text view the superclass already stored in text, so both
                // fields point at one view.
                title = (TextView) itemView.findViewById(R.id.text);
                rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);

            }
        }

    }
}
