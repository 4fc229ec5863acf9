/*
 * Acts as a relay for notification taps that shows no screen: it starts ZenriNor through the
 * application context with the extras of the intent that opened it, then finishes itself.
 */
package com.zenrinor.launcher.notification.push;

import android.app.Activity;
import android.os.Bundle;

import com.zenrinor.launcher.ZenriNor;

public class NotificationReceiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {       
        NotificationUtils.startActivity(getApplicationContext(), ZenriNor.class,getIntent().getExtras());
        this.finish();
        super.onCreate(savedInstanceState);
    }
}
