package com.zenrinor.launcher.notification;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.themelauncher.pokemon.R;

/**
 * The notification-access service through which the launcher learns of other apps' notifications
 * (each change is handed to MessageManager, which counts them for the chosen apps), with the guide that sends the user to the system screen where that access is granted.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {

    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    private static Toast guide;

    public static boolean isListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Opens the notification-access settings and shows a hint that tells the user to switch the
     * launcher on there.
     */
    public static void showGuide(Context context) {
        Intent intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        hideGuide(context);
        guide = Toast.makeText(context.getApplicationContext(),
                context.getString(R.string.notification_access_guide, context.getString(R.string.app_name)),
                Toast.LENGTH_LONG);
        guide.show();
    }

    public static void hideGuide(Context context) {
        if (guide != null) {
            guide.cancel();
            guide = null;
        }
    }

    @Override
    public void onListenerConnected() {
        countActive();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        countActive();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        countActive();
    }

    private void countActive() {
        StatusBarNotification[] active;
        try {
            active = getActiveNotifications();
        } catch (RuntimeException e) {
            // Not bound (yet): nothing is known.
            active = null;
        }
        MessageManager.getInstance().setActiveNotifications(this, active);
    }
}
