/*
 * Hosts the gesture settings screen: a toolbar whose back arrow finishes the activity, and a
 * GestureSettingsFragment placed in R.id.content under the tag "gestureDetectorFragment".
 */
package com.zenrinor.launcher.gesture;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zenrinor.launcher.base.BaseActivity;
import com.themelauncher.pokemon.R;

public class GestureDetectorActivity extends BaseActivity {

    private Toolbar               toolbar;
    public GestureSettingsFragment gestureFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_gesture_activity_layout;
    }

    @Override
    protected void initToolbar() {
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.pref_gesture));
    }

    @Override
    public void initViews() {
        gestureFragment = new GestureSettingsFragment();
        // The tag must stay "gestureDetectorFragment" because GestureActionDialog.saveAction finds
        // this fragment by it to refresh summaries.
        getFragmentManager().beginTransaction().replace(R.id.content, gestureFragment, "gestureDetectorFragment").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as android.R.id.home; finishing returns to the
            // caller.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
