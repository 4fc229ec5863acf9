/*
 * Shows the security question settings in a screen with a toolbar, with a SecurityQuestionFragment
 * placed in R.id.content on resume. Back presses are checked against the fragment's answer field,
 * so an empty answer gets one reminder before the screen can be left.
 */
package com.zenrinor.launcher.lockapp;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.zenrinor.launcher.base.BaseActivity;
import com.zenrinor.launcher.lockapp.fragment.SecurityQuestionFragment;
import com.themelauncher.pokemon.R;

public class SecuritySettingActivity extends BaseActivity {
    private Toolbar toolbar;
    private SecurityQuestionFragment settingsFragment;
    /**
     * Allows the reminder dialog only once; after it has been shown, back presses leave even when
     * the answer is empty.
     */
    private boolean pendingExit = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_app_lock_manager_activity_layout;
    }

    @Override
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.app_lock_security_settings));
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        // The null check covers back presses before the first onResume has created the fragment.
        // The first press with an empty answer shows the reminder instead of leaving, and the next
        // press goes through.
        if (settingsFragment != null
                && TextUtils.isEmpty(settingsFragment.getAnswerInput().getText().toString())
                && pendingExit) {
            settingsFragment.showReminderDialog();
            pendingExit = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is added on the first resume only, and later resumes keep the same
        // instance that settingsFragment points at.
        if (settingsFragment == null) {
            settingsFragment = new SecurityQuestionFragment();
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.content, settingsFragment).commit();
        }
    }
}
