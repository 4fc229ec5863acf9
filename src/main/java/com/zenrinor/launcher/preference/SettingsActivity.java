package com.zenrinor.launcher.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.themelauncher.pokemon.R;

/**
 * The launcher settings screen. It starts with MainSettingsFragment in R.id.content; the
 * sub-screens replace it there on the platform fragment back stack, and pages shown over them
 * (the battery lock settings) go into R.id.setting_body. The fragments set the toolbar title.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Shows the chosen value as the summary: for a list preference the label of the entry whose
     * value it is (none when no entry matches), otherwise the value itself. Always accepts it.
     */
    private final Preference.OnPreferenceChangeListener summaryListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = String.valueOf(value);
                    if (preference instanceof ListPreference) {
                        ListPreference listPreference = (ListPreference) preference;
                        int index = listPreference.findIndexOfValue(stringValue);
                        preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                    } else {
                        preference.setSummary(stringValue);
                    }
                    return true;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_settings_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new MainSettingsFragment(), "MainSettingsFragment")
                    .commit();
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public Preference.OnPreferenceChangeListener getPreferenceChangeListener() {
        return summaryListener;
    }

    /**
     * The toolbar's up arrow acts as Back: it leaves a sub-screen, or closes settings from the
     * main list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
