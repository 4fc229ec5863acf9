/*
 * Settings screen for locked apps, showing one of two fragments depending on LockedAppManager's
 * password type, which is read again on each resume. Mode 1000 shows EnableProtectionFragment and
 * any other value shows AppLockSwitchFragment. Both fragments are created once and reused. A
 * LockAppPresenter is created and loaded in initViews, fragments can reach it through
 * getLockListPresenter, and it is committed on pause only once an app-lock password exists.
 */
package com.zenrinor.launcher.lockapp;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.zenrinor.launcher.base.BaseActivity;
import com.zenrinor.launcher.lockapp.fragment.AppLockSwitchFragment;
import com.zenrinor.launcher.lockapp.fragment.EnableProtectionFragment;
import com.zenrinor.launcher.lockapp.c.LockedAppManager;
import com.zenrinor.launcher.lockapp.d.LockAppPresenter;
import com.zenrinor.launcher.lockapp.d.LockAppPresenterImpl;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.themelauncher.pokemon.R;

public class AppLockManagerActivity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * This holds the set-password dialog once it has been shown, so back, home and onDestroy can
     * dismiss it.
     */
    private AlertDialog dialog;
    private EnableProtectionFragment appListFragment;
    private AppLockSwitchFragment modeFragment;
    private LockAppPresenter lockListPresenter;
    private int mode;

    private void showSetPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_lock_set_password_des);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is checked rather than the callback's own dialog. It is set by
                // builder.show(), so it is non-null whenever this button can be tapped.
                if (AppLockManagerActivity.this.dialog != null) {
                    AppLockManagerActivity.this.dialog.dismiss();
                    finish();
                }
            }
        });
        dialog = builder.show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_app_lock_manager_activity_layout;
    }

    @Override
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.pref_lock_apps));
    }

    @Override
    public void initViews() {
        lockListPresenter = new LockAppPresenterImpl(this);
        lockListPresenter.load();
    }

    @Override
    public void initData() {

    }

    public LockAppPresenter getLockListPresenter() {
        return lockListPresenter;
    }

    @Override
    public void onBackPressed() {
        // The preference flag is cleared right after the dialog is shown, so it appears only on
        // the first back press in mode 1000. Later presses go straight to the default handling.
        if (mode == 1000
                && LauncherPreference.getInstance().isAppLockManagerDialog()) {
            showSetPasswordDialog();
            LauncherPreference.getInstance().setAppLockManagerDialog(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            // The dialog is dismissed so its window is not left attached to an activity that is
            // being destroyed.
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes here only after the set-password dialog has been shown. Otherwise
                // the event falls through to the super call.
                if (dialog != null) {
                    dialog.dismiss();
                    AppLockManagerActivity.this.finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter's changes are committed only when a password is stored. Before a password
        // exists, nothing is saved on pause.
        if (lockListPresenter != null && !TextUtils.isEmpty(LauncherPreference
                .getInstance().getAppLockPassword())) {
            lockListPresenter.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode is re-read on each resume, so the shown fragment follows any change made while
        // this screen was in the background.
        mode = LockedAppManager.getInstance().getPasswordType();
        if (mode == 1000) {
            if (appListFragment == null) {
                appListFragment = new EnableProtectionFragment();
            }
            // replace swaps out whichever fragment is in R.id.content.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, appListFragment)
                    .commit();
        } else {
            if (modeFragment == null) {
                modeFragment = new AppLockSwitchFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.content, modeFragment)
                    .commit();
        }
    }

}
