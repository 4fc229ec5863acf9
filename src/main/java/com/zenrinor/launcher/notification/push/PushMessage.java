/*
 * Wraps the string extras of a push, whether they come from a Firebase data payload, from a local
 * click action or from a tapped notification's intent, and derives from them what a notification
 * needs. The click_action extra drives most of it. getNotificationId maps it to a fixed id, a
 * random id or 0. That id then serves as the PendingIntent request code, the posted notification's
 * id and the key for the large-icon resource. getPendingIntent copies all extras back into an
 * intent aimed at NotificationReceiveActivity or NotificationBroadcastReceiver.
 */
package com.zenrinor.launcher.notification.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.themelauncher.pokemon.R;

import java.util.Map;

public class PushMessage {
    private Bundle extras;
    private boolean useActivity = true;

    /**
     * -1 means not yet computed; getNotificationId caches its result here, so a random url id
     * stays the same for the life of this object.
     */
    private int notificationId = -1;
    private PushMessage(Bundle extras) {
        this.extras = extras;
    }

    public PushMessage(RemoteMessage remoteMessage) {
        Map<String,String> data = remoteMessage.getData();
        extras = new Bundle();
        // With no data payload the bundle stays empty, so message_from is absent and
        // getMessageFrom reports background.
        if(null != data && !data.isEmpty()) {
            for(String k: data.keySet()) {
                extras.putString(k, data.get(k));
            }
            extras.putString("message_from", "remote");
        }
    }

    /**
     * Builds a local message whose only content is the click action, as the switcher buttons use
     * it.
     */
    public PushMessage(String url) {
        extras = new Bundle();
        extras.putString("click_action", url);
        extras.putString("message_from", "local");
    }

    /**
     * Returns null when the intent has no extras or an empty click_action; otherwise wraps the
     * intent's own extras bundle.
     */
    public static PushMessage fromIntent(Intent intent) {
        PushMessage message = null;
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String clickAction = extras.getString("click_action");
            if (!TextUtils.isEmpty(clickAction)) {
                message = new PushMessage(extras);
            }
        }
        return message;
    }

    public PendingIntent getPendingIntent(Context context) {
        // Defaults to the fixed flag value 1 << 30; callers needing other behaviour, such as
        // SwitcherNotification with FLAG_UPDATE_CURRENT, use the two-argument form.
        return getPendingIntent(context, 1 << 30);
    }

    public PendingIntent getPendingIntent (Context context, int flags) {
        PendingIntent pendingIntent = null;
        if (useActivity) {
            Intent intent = new Intent(context, NotificationReceiveActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(extras);
            // The request code is the notification id, so PendingIntents for different ids stay
            // separate. Two pushes with the same fixed id, say two theme_update messages at 10000,
            // resolve to the same one, and the flags decide how its extras are handled.
            pendingIntent = PendingIntent.getActivity(context, getNotificationId() /* Request code */, intent,flags);
        } else {
            Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
            intent.putExtras(extras);
            pendingIntent = PendingIntent.getBroadcast(context, getNotificationId() /* Request code */, intent,flags);
        }
        return pendingIntent;
    }

    public String getClickAction() {
        return extras.getString("click_action");
    }

    public int getNotificationId() {
        // Runs on the first call only. A null or unknown click action yields 0, which
        // MyFirebaseMessagingService treats as do not show.
        if(notificationId == -1) {
            String clickAction = getClickAction();
            if("theme_update".equals(clickAction)) {
                notificationId = 10000;
            }
            else if ("wallpaper_update".equals(clickAction)) {
                notificationId = 10002;
            }
            else if ("url".equals(clickAction)) {
                // Math.random()*10000 lies in [0, 10000) and truncates to 0..9999, so url ids fall
                // in 100000..109999 and successive url pushes rarely replace each other.
                notificationId = 100000 + (int)(Math.random()*10000);
            }
            else if ("set_default".equals(clickAction)) {
                notificationId = 20000;
            }
            else if ("url".equals(clickAction)) {
                notificationId = 100000 + (int)(Math.random()*10000);
            }
            else if ("weather".equals(clickAction)) {
                notificationId = 20001;
            }
            else if ("speedup".equals(clickAction)) {
                notificationId = 20002;
            }
            else if("tools_speedup".equals(clickAction)) {
                notificationId = 20004;
            }
            else if("tools_search".equals(clickAction)) {
                notificationId = 20005;
            }
            else if("tools_all_apps".equals(clickAction)) {
                notificationId = 20006;
            }
            else if("tools_settings".equals(clickAction)) {
                notificationId = 20010;
            }
            else if("tools_flashlight".equals(clickAction)) {
                notificationId = 20007;
            }
            else if("tools_data".equals(clickAction)) {
                notificationId = 20008;
            }
            else if("tools_wifi".equals(clickAction)) {
                notificationId = 20009;
            }
            else if("temperature".equals(clickAction)){
                notificationId = 20011;
            }else {
                notificationId = 0;
            }
            Log.d("NotificationIntent", "getNotificationId: " + notificationId);
            return notificationId;
        } else
            return notificationId;
    }

    public String getMessageId() {
        String messageId = extras.getString("message_id");
        // Falls back to the click action, so two messages without a message_id but with the same
        // action share an id; the result is null when both are missing.
        if(TextUtils.isEmpty(messageId)) {
            messageId = getClickAction();
        }
        return messageId;
    }

    public String getMessageFrom() {
        String message_from = extras.getString("message_from");
        if(TextUtils.isEmpty(message_from)) {
            message_from = "background";
        }
        return message_from;
    }

    public String getData() {
        return extras.getString("data");
    }
    public  int getIconResId(){
        // Only the two update ids get their own artwork; every other id, including 0 and the
        // random url ids, keeps the default logo.
        int iconResId =  R.drawable.ic_logo_notify;
        switch (getNotificationId()) {
            case 10000:
                iconResId = R.drawable.theme;
                break;
            case 10002:
                iconResId = R.drawable.wallpaper;
                break;
        }
        return iconResId;
    }
}
