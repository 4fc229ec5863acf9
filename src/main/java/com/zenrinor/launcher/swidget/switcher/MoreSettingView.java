/*
 * A button that opens the system Settings screen on click and logs an analytics event.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;

public class MoreSettingView extends ImageButton implements View.OnClickListener {

    public MoreSettingView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public MoreSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        // NEW_TASK allows the start when the view's context is not an activity. The launch goes
        // through ActivityLauncher.startActivitySafely instead of calling startActivity directly.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(getContext(), intent);
        EventTracker.track("custom_widget", "switcher", "switcher_more");
    }
}
