/*
 * Settings screen for the hidden-apps password. Tapping the switch row opens SetPasswordActivity
 * with action "set" when no password is stored; otherwise it flips the switch and saves its state
 * to LauncherPreference. The switch's change listener enables or disables the change-password row,
 * its label and the go button. The change row opens SetPasswordActivity with action "change".
 * onResume reloads the switch from preferences, so returning from another screen shows the saved
 * state.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

public class HideAppsSettingsActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    private LinearLayout setPasswordLayout;
    private EnableTextView changePasswordView;
    private PressedImageView goButton;
    private SwitchCompat passwordSwitch;
    private Toolbar toolbar;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.password_switch:
                setPasswordLayout.setEnabled(isChecked);
                changePasswordView.setEnabled(isChecked);
                goButton.setEnabled(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_password_switch:
                String lockPassword = LauncherPreference.getInstance().getHideAppPassword();
                // With no stored password the switch is not toggled; the set-password screen opens
                // instead.
                if (TextUtils.isEmpty(lockPassword)) {
                    Intent intent = new Intent(HideAppsSettingsActivity.this, SetPasswordActivity.class);
                    intent.putExtra("action", "set");
                    startActivity(intent);
                } else {
                    passwordSwitch.setChecked(!passwordSwitch.isChecked());
                    // The switch flips first, which fires onCheckedChanged, and then its new value
                    // is saved.
                    LauncherPreference.getInstance().setHideAppPasswordSwitch(passwordSwitch.isChecked());
                }
                break;
            case R.id.ll_set_password:
                Intent intent = new Intent(HideAppsSettingsActivity.this, SetPasswordActivity.class);
                intent.putExtra("action", "change");
                startActivity(intent);
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_tools_hide_app_settings_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.pref_tools_hide_app_settings));
        findViewById(R.id.ll_password_switch).setOnClickListener(this);
        setPasswordLayout = (LinearLayout) findViewById(R.id.ll_set_password);
        changePasswordView = (EnableTextView) findViewById(R.id.change_password);
        goButton = (PressedImageView) findViewById(R.id.btn_go);
        setPasswordLayout.setOnClickListener(this);
        passwordSwitch = (SwitchCompat) findViewById(R.id.password_switch);
        passwordSwitch.setOnCheckedChangeListener(this);
        ViewStyler.applyStyle((ViewGroup)findViewById(R.id.root_view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        passwordSwitch.setChecked(LauncherPreference.getInstance().isHideAppPasswordSwitch());
        // setChecked calls the listener only when the value changes, so the enabled states are
        // also set directly here.
        setPasswordLayout.setEnabled(passwordSwitch.isChecked());

        changePasswordView.setEnabled(passwordSwitch.isChecked());
        goButton.setEnabled(passwordSwitch.isChecked());
    }

}
