/*
 * Shows a prompt screen whose button hands off to DefaultLauncherResolver, records an analytics
 * event and closes; pressing back records a cancel event instead. A static reference to the live
 * instance is set in onCreate and cleared in onDestroy or clear(), so other classes can close the
 * screen without holding the activity.
 */
package com.zenrinor.setdefault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.analytics.EventTracker;
import com.themelauncher.pokemon.R;

public class DefaultLauncherGuide extends Activity implements View.OnClickListener {

    /**
     * Null whenever no guide is on screen.
     */
    private static DefaultLauncherGuide mInstance;

    /**
     * HomeKeyHook calls this before reopening the guide; it does nothing when no instance is live.
     */
    public static void clear() {
        if (mInstance != null) {
            mInstance.finish();
            mInstance = null;
        }
    }

    public static void start(Context context) {
        Intent popup = new Intent(context, DefaultLauncherGuide.class);
        // NEW_TASK is required because the activity is started from the application context, which
        // has no task of its own.
        popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(popup);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventTracker.track("setdefault_guide_cancel", "guide");
    }

    @Override
    public void onClick(View view) {
        // Only btn_go is wired to this listener, so other views never reach this method.
        if (view.getId() == R.id.btn_go) {
            DefaultLauncherResolver.start(this);
            EventTracker.track("setdefault_from_all", "guide");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.setdefault_guide_layout);
        findViewById(R.id.btn_go).setOnClickListener(this);
        ((ImageView) findViewById(R.id.set_default_head)).setImageBitmap(SetDefaultBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.set_default_head, (int) (119.7 * getResources().getDisplayMetrics().density), (int) (140 * getResources().getDisplayMetrics().density)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }
}
