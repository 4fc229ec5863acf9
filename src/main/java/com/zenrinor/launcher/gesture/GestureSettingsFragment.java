/*
 * Lists eight gesture preferences and shows, as each one's summary, the label of the action stored
 * for it in the JSON gesture map in LauncherPreference. Clicking a preference opens one shared
 * GestureActionDialog tagged with that preference's key. After saving a choice, the dialog calls
 * updateSummaries here. Preferences are loaded in onCreateView, so the preference fields are null
 * until the view has been created.
 */
package com.zenrinor.launcher.gesture;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.themelauncher.pokemon.R;

import java.util.HashMap;

public class GestureSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener  {
    private Preference swipeUpPref;
    private Preference swipeDownPref;
    private Preference longPressPref;
    private Preference pinchOutPref;
    private Preference pinchInPref;
    private Preference twoSwipeUpPref;
    private Preference twoSwipeDownPref;
    private Preference doubleTapPref;

    /**
     * One dialog instance serves every gesture; the tag passed to show() tells it which gesture to
     * edit.
     */
    private GestureActionDialog actionDialog;
    /**
     * Latest decoded gesture map, replaced on each updateSummaries call.
     */
    private HashMap<String, String> actionMap;

    /**
     * Guards onPreferenceClick against re-entry: a click that arrives while this is set is
     * consumed without opening a dialog.
     */
    private boolean handlingClick = false;


    private void initPreferences(View v) {
        final PreferenceManager pm = getPreferenceManager();
        // The XML must be added before the findPreference lookups, which return null for keys not
        // yet present.
        addPreferencesFromResource(R.xml.gesture_preferences);
        swipeUpPref = pm.findPreference("pref_swipe_up");
        swipeDownPref = pm.findPreference("pref_swipe_down");
        longPressPref = pm.findPreference("pref_long_press");
        pinchOutPref = pm.findPreference("pref_pinch_out");
        pinchInPref = pm.findPreference("pref_pinch_in");
        twoSwipeUpPref = pm.findPreference("pref_two_swipe_up");
        twoSwipeDownPref = pm.findPreference("pref_two_swipe_down");
        doubleTapPref = pm.findPreference("pref_double_tap");

        updateSummaries();

        swipeUpPref.setOnPreferenceClickListener(this);
        swipeDownPref.setOnPreferenceClickListener(this);
        longPressPref.setOnPreferenceClickListener(this);
        pinchOutPref.setOnPreferenceClickListener(this);
        pinchInPref.setOnPreferenceClickListener(this);
        twoSwipeUpPref.setOnPreferenceClickListener(this);
        twoSwipeDownPref.setOnPreferenceClickListener(this);
        doubleTapPref.setOnPreferenceClickListener(this);

        actionDialog = new GestureActionDialog();
    }

    private String getActionLabel(String tag) {
        // Maps a gesture key to its stored action and then to the string resource of that name,
        // e.g. "pref_pinch_in" → "boost" → R.string.boost.
        return getString(getResources().getIdentifier(actionMap.get(tag), "string", getActivity().getPackageName()));
    }

    public void updateSummaries() {
        // Decodes the JSON again on each call rather than reusing an older map, so summaries show
        // whatever was last saved.
        actionMap = JsonUtils.fromJson(LauncherPreference.getInstance().getRecordGesture(), new TypeToken<HashMap<String, String>>() {
        }.getType());
        swipeUpPref.setSummary(getActionLabel("pref_swipe_up"));
        swipeDownPref.setSummary(getActionLabel("pref_swipe_down"));
        longPressPref.setSummary(getActionLabel("pref_long_press"));
        pinchOutPref.setSummary(getActionLabel("pref_pinch_out"));
        pinchInPref.setSummary(getActionLabel("pref_pinch_in"));
        twoSwipeUpPref.setSummary(getActionLabel("pref_two_swipe_up"));
        twoSwipeDownPref.setSummary(getActionLabel("pref_two_swipe_down"));
        doubleTapPref.setSummary(getActionLabel("pref_double_tap"));
    }

    public void showActionDialog(String tag) {
        // A fragment already present under this tag is removed in the same transaction that shows
        // the dialog.
        final Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }
        actionDialog.show(ft, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initPreferences runs here, so the preference fields and listeners are set up only once
        // the view is created.
        View v = inflater.inflate(R.layout.layout_preference,null);
        initPreferences(v);
        return v;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // The flag is raised for the duration of this call; a click that finds it already raised
        // returns true at once.
        if (!handlingClick) {
            handlingClick = true;
        } else {
            return true;
        }
        // An exception from showing the dialog is caught here, so the flag below is still reset
        // afterwards.
        try {
            if (preference == swipeUpPref) {
                showActionDialog("pref_swipe_up");
            } else if (preference == swipeDownPref) {
                showActionDialog("pref_swipe_down");
            } else if (preference == longPressPref) {
                showActionDialog("pref_long_press");
            } else if (preference == pinchOutPref) {
                showActionDialog("pref_pinch_out");
            } else if (preference == pinchInPref) {
                showActionDialog("pref_pinch_in");
            } else if (preference == twoSwipeUpPref) {
                showActionDialog("pref_two_swipe_up");
            } else if (preference == twoSwipeDownPref) {
                showActionDialog("pref_two_swipe_down");
            } else if (preference == doubleTapPref) {
                showActionDialog("pref_double_tap");
            }
        } catch (Exception e) {
        }
        handlingClick = false;
        // Returning true marks the click as handled for every preference, whether or not it
        // matched one above.
        return true;
    }
}
