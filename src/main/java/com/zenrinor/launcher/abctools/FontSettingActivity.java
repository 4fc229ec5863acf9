/*
 * Shows the font setting screen: a toolbar with a back arrow serves as the action bar, titled from
 * the font setting string, and a FontScanFragment fills the content container.
 */
package com.zenrinor.launcher.abctools;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.font.FontScanFragment;
import com.themelauncher.pokemon.R;

public class FontSettingActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventTracker.logEvent("abc_tools", "abc_tools_font");

        setContentView(R.layout.font_setting_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.pref_setting_font));

        // Uses replace rather than add, so a fragment already in R.id.content after recreation is
        // swapped out instead of stacked.
        getFragmentManager().beginTransaction().replace(R.id.content, new FontScanFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and closes the screen; every item,
        // home included, is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
