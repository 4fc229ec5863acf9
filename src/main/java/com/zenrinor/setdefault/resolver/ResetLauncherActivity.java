package com.zenrinor.setdefault.resolver;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second home screen that is declared disabled. DefaultLauncherUtils.resetDefaultLauncher turns it
 * on for a moment, so that the system sees a new home app and forgets the default one. Should it
 * ever be started, it closes at once.
 */
public class ResetLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
