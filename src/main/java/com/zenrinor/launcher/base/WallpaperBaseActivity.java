/*
 * Activity whose two helpers return the instance itself, typed as Context or as Activity.
 */
package com.zenrinor.launcher.base;

import android.app.Activity;
import android.content.Context;

public class WallpaperBaseActivity extends Activity {
    public Context asContext() {
        return this;
    }

    public Activity asActivity() {
        return this;
    }
}
