/*
 * Logs a tools event, then opens one of two app lock screens depending on the stored app lock
 * password, and closes itself without showing any layout.
 */
package com.zenrinor.launcher.abctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.preference.LauncherPreference;

public class ABCAppLockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventTracker.logEvent("abc_tools", "abc_tools_app_lock");

        final String password = LauncherPreference.getInstance().getAppLockPassword();
        // A null or empty password goes to the manager screen in a new task; any other value goes
        // to the password entry screen first.
        if (TextUtils.isEmpty(password)) {
            Intent intent = new Intent(this, AppLockManagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AppLockEnterPasswordActivity.class);
            intent.putExtra("from", "setting");
            startActivity(intent);
        }

        // Finishing right after starting the next screen keeps this activity off the back stack.
        finish();
    }

}
