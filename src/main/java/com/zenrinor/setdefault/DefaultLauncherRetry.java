/*
 * Records each failed attempt to become the default launcher and, while the app is still not the
 * current launcher and the "setdefault_failed" event is not skipped, opens this activity to show a
 * non-cancelable retry dialog. Retry restarts DefaultLauncherResolver. Cancel and the back key
 * only record analytics events. The shown dialog is kept in a static field, so clear() can dismiss
 * it from elsewhere. Closing the dialog finishes the host activity.
 */
package com.zenrinor.setdefault;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;

import com.zenrinor.analytics.EventTracker;
import com.themelauncher.pokemon.R;
import com.zenrinor.setdefault.stats.EventStats;
import com.zenrinor.setdefault.stats.StatCollector;
import com.zenrinor.setdefault.stats.StatEvent;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;

/**
 * Activity used only to open the retry dialog from a non-activity caller. It finishes when the
 * dialog is dismissed, or right away if the dialog could not be shown.
 */
public class DefaultLauncherRetry extends Activity {

    /**
     * This is the context passed to start(). The dialog is built on this activity instead, since
     * the dialog needs an activity window.
     */
    private static Context mLauncherContext = null;
    /**
     * Holds the dialog returned by show(). The button listener, the back key handler and clear()
     * reset it to null.
     */
    private static AlertDialog mDialogBuilder = null;

    public static void clear() {
        if (mDialogBuilder != null) {
            mDialogBuilder.dismiss();
            mDialogBuilder = null;
        }
    }

    /**
     * Clicking either button dismisses the AlertDialog. With an activity context, that dismissal
     * runs the dismiss listener below and finishes the host.
     */
    private static void showRetryDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DefaultLauncherResolver.start(context);
                        EventTracker.track("setdefault_from_all", "retry");
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        EventTracker.track("setdefault_guide_cancel", "retry");
                        break;
                }
                mDialogBuilder = null;
            }
        };

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // setCancelable(false) turns off the default back-key cancel, so back is handled
                // here by dismissing directly. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    mDialogBuilder = null;
                    EventTracker.track("setdefault_guide_cancel", "retry_back");
                }
                return false;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SupportV7Dialog);
        builder.setMessage(R.string.set_default_failed_tips);
        builder.setPositiveButton(R.string.set_default_failed_retry, listener);
        builder.setNegativeButton(R.string.set_default_failed_cancel, listener);
        builder.setOnKeyListener(keyListener);
        // onCreate passes the activity itself, so this listener is always attached on that path.
        if (context instanceof Activity) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((Activity) context).finish();
                }
            });
        }
        builder.setCancelable(false);
        // If show() throws, the error is logged and the field is not assigned. onCreate's check
        // then finishes the activity.
        try {
            mDialogBuilder = builder.show();
        } catch (Exception e) {
            Log.e(DialogInterface.class.getSimpleName(), e.toString());
        }
    }

    /**
     * record() runs on every call, even when the app is already the current launcher. The current
     * default's package name is stored only when the app is not the current launcher, whether or
     * not the dialog is shown.
     */
    public static void start(Context context) {
        DefaultLauncherUtils.DefaultLauncher defaultLauncher = DefaultLauncherUtils.getDefaultLauncher(context);
        StatEvent event = EventStats.getInstance().getEvent("setdefault_failed");
        event.record();
        if (!defaultLauncher.isCurrentLauncher()) {
            if (!event.shouldSkip()) {
                // Kept in a static field. It stays referenced until the next start.
                mLauncherContext = context;
                Intent popup = new Intent(context, DefaultLauncherRetry.class);
                popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(popup);
            }
            StatCollector.collect(context).put("default_launcher", defaultLauncher.getPackageName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRetryDialog(this);
        // Finishes at once when no dialog is showing, so an empty activity is not left on screen.
        if (mDialogBuilder == null || !mDialogBuilder.isShowing()) {
            finish();
        }
    }
}
