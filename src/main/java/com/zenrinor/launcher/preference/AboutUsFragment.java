/*
 * Builds the about screen from an XML preference resource and routes clicks on its "updates",
 * "facebook" and "feedback" preferences to onPreferenceClick, while onClick handles views with the
 * facebook and feedback ids the same way. An update click creates an UpdateChecker on first use
 * and keeps it in a field, so onDestroy can later close any of its dialogs that are still showing.
 * The facebook action picks an app deep link by the installed app's version code and falls back to
 * the web page when that lookup or launch throws. onCreate also puts this app's version name into
 * the updates summary.
 */
package com.zenrinor.launcher.preference;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.base.FeedbackActivity;
import com.zenrinor.launcher.util.UpdateChecker;
import com.themelauncher.pokemon.R;

public class AboutUsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, View.OnClickListener {
    private boolean[] flags = new boolean[4];
    /**
     * Null until the first "updates" click, then reused for later clicks so onDestroy sees the
     * same dialogs.
     */
    private UpdateChecker updateChecker;
    private LauncherPreference settings;
    private SettingsActivity settingsActivity;

    /**
     * Every event is logged with "setting" as its first argument; category and action pass through
     * unchanged.
     */
    private void trackEvent(String category, String action){
        EventTracker.trackEvent("setting", category, action);
    }

    @Override
    public void onClick(View v) {
        // Only the facebook and feedback ids do anything; any other view id falls through the
        // switch without effect.
        switch (v.getId()) {
            case R.id.facebook: {
                try {

                    // getPackageInfo throws NameNotFoundException when that package is not
                    // installed, and a failing startActivity also throws, so both cases land in
                    // the catch and open the web page instead.
                    int versionCode = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                    String FACEBOOK_URL = "https://www.facebook.com/exampleapp/";
                    String FACEBOOK_PAGE_ID = "exampleapp";


                    // Newer Facebook app versions open the page through facewebmodal
                    Uri uri = versionCode >= 3002850 ? Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_URL) : Uri.parse("fb://page/" + FACEBOOK_PAGE_ID);


                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                } catch (Exception e) {

                    Log.e("AboutUsFragment", "Fail find facebook app");
                    // Fall back to the web page
                    Uri uri = Uri.parse("https://www.facebook.com/exampleapp/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                }
                // Logged after either branch, provided the fallback launch itself did not throw.
                trackEvent("launcher_setting", "launcher_setting_facebook");
            }
            break;
            case R.id.feedback: {
                getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
                trackEvent("launcher_setting", "launcher_setting_feedback");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager manager = getPreferenceManager();
        // The cast requires the host activity to be a SettingsActivity, otherwise it throws
        // ClassCastException.
        settingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.about_us_preferrence);
        // Each key must exist in the inflated XML, or the following setOnPreferenceClickListener
        // call throws NullPointerException.
        Preference updates = manager.findPreference("updates");
        updates.setOnPreferenceClickListener(this);

        Preference facebook = manager.findPreference("facebook");
        facebook.setOnPreferenceClickListener(this);

        Preference feedback = manager.findPreference("feedback");
        feedback.setOnPreferenceClickListener(this);

        try {
            // Reads this app's own versionName; the summary is the check_update_version string
            // with that name appended directly, with no separator added here.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

            String versionSummary = getResources().getString(R.string.check_update_version) + version;
            manager.findPreference("updates").setSummary(versionSummary);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the updates summary keeps whatever the XML gave it.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_preference, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each dialog is dismissed only when it exists and is showing; any exception is logged and
        // swallowed so teardown still completes.
        try {
            if (updateChecker != null) {
                if (updateChecker.getUpdateDialog() != null && updateChecker.getUpdateDialog().isShowing()) {
                    updateChecker.getUpdateDialog().dismiss();
                }
                if (updateChecker.getProgressDialog() != null && updateChecker.getProgressDialog().isShowing()) {
                    updateChecker.getProgressDialog().dismiss();
                }
                if (updateChecker.getLatestVersionDialog() != null && updateChecker.getLatestVersionDialog().isShowing()) {
                    updateChecker.getLatestVersionDialog().dismiss();
                }
                // Undoes the setActive(false) applied when the checker was created in
                // onPreferenceClick.
                updateChecker.setActive(true);
            }
        } catch (Exception e) {
            Log.e("SettingActivity", "Fail dismiss dialog");
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A switch on a String throws NullPointerException if the preference has no key.
        switch (preference.getKey()) {
            case "updates": {
                // Lazy creation means the checker, and the dialogs it owns, persist across
                // repeated clicks.
                if (updateChecker == null) {
                    updateChecker = UpdateChecker.create(getActivity());
                    updateChecker.setActive(false);
                }
                updateChecker.checkForUpdate(getActivity(), true);
            }
            break;
            case "facebook": {
                try {

                    int versionCode = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                    String FACEBOOK_URL = "https://www.facebook.com/exampleapp/";
                    String FACEBOOK_PAGE_ID = "exampleapp";


                    // Newer Facebook app versions open the page through facewebmodal
                    Uri uri = versionCode >= 3002850 ? Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_URL) : Uri.parse("fb://page/" + FACEBOOK_PAGE_ID);


                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                } catch (Exception e) {

                    Log.e("AboutUsFragment", "Fail find facebook app");
                    // Fall back to the web page
                    Uri uri = Uri.parse("https://www.facebook.com/exampleapp/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                }
                trackEvent("launcher_setting", "launcher_setting_facebook");
            }
            break;
            case "feedback": {
                getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
                trackEvent("launcher_setting", "launcher_setting_feedback");
            }

        }
        // Returning false reports the click as not handled, so Preference's own default click
        // handling still runs.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read from the singleton on every resume.
        settings=LauncherPreference.getInstance();
    }
}
