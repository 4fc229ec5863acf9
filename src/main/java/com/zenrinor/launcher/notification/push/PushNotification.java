/*
 * Builds and posts one system notification from a PushMessage plus a title, text and icons. There
 * are two ways to create one. The explicit constructors take string resources or strings, while
 * the RemoteMessage constructor wraps the data in a PushMessage and reads the title, text and
 * large-icon URL from the message itself. A caller may attach a downloaded bitmap with
 * setLargeIcon before show. show asks PushMessage for both the tap PendingIntent and the
 * notification id, then posts the builder from createBuilder.
 */
package com.zenrinor.launcher.notification.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.themelauncher.pokemon.R;

import java.util.Map;

public class PushNotification {
    private Context context;
    private PushMessage message;
    private int smallIconResId;
    /**
     * 0 means no resource large icon. Only the RemoteMessage constructor sets it, so with the
     * other constructors a large icon appears only if setLargeIcon is called.
     */
    private int iconResId = 0;
    private String title;
    private String content;
    private Bitmap largeIcon;
    private String iconUrl;

    public PushNotification(Context context, PushMessage message, int titleStrId,
                            int contentStrId) {
        this(context, message, titleStrId, contentStrId,
                R.drawable.logo_notify);
    }

    public PushNotification(Context context, PushMessage message, int titleStrId,
                            int contentStrId, int smallIconResId) {
        this(context, message, context.getString(titleStrId), context
                .getString(contentStrId), smallIconResId);
    }

    public PushNotification(Context context, PushMessage message, String title,
                            String content, int smallIconResId) {
        super();
        this.context = context;
        this.message = message;
        this.title = title;
        this.content = content;
        this.smallIconResId = smallIconResId;
    }

    public PushNotification(Context context, RemoteMessage remoteMessage) {
        super();
        this.context = context;
        // The PushMessage must exist before setIconResId, since the icon is chosen from its
        // notification id; readMessage runs last because it needs context for the fallback title.
        this.message = new PushMessage(remoteMessage);
        setIconResId(message.getIconResId());
        this.smallIconResId = R.drawable.logo_notify;
        readMessage(remoteMessage);
    }

    /**
     * 解析远程推送过来的消息
     *
     * @param remoteMessage
     */
    private void readMessage(RemoteMessage remoteMessage) {
        RemoteMessage.Notification part = remoteMessage.getNotification();
        title = part != null ? part.a() : null;
        // A missing notification part or an empty title falls back to the app name; the content,
        // by contrast, may stay null.
        if(TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        content = part != null ? part.b() : null;
        Map<String,String> icons = remoteMessage.getData();
        if(null != icons) {
            iconUrl = icons.get("icon_large");
        }

    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public boolean hasRemoteIcon() {
        // The prefix test admits both http and https URLs; anything else, such as a bare file
        // name, is shown without fetching.
        return !TextUtils.isEmpty(iconUrl) && iconUrl.startsWith("http");
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public NotificationCompat.Builder createBuilder() {
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconResId)
                .setContentTitle(title).setContentText(content).setAutoCancel(true);
        int currentHour = NotificationUtils.getCurrentHour();
        // Hours below 5 post silently; from 5 on the default notification sound plays.
        if(currentHour >= 5) {
            b.setSound(defaultSoundUri);
        }
        if(null != largeIcon) {
            b.setLargeIcon(largeIcon);
        } else if (iconResId != 0) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), iconResId);
            b.setLargeIcon(largeIcon);
        }
        return b;
    }

    public void show() {
        PendingIntent pendingIntent = message.getPendingIntent(context);
        NotificationCompat.Builder b = createBuilder();
        b.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = message.getNotificationId();
        // Posting under the message's id replaces any notification already shown with that id, for
        // example an earlier theme update at 10000.
        notificationManager.notify(notificationId /* ID of notification */,
                b.build());
    }

    public int getNotificationId() {
        return message.getNotificationId();
    }

    public String getMessageId() {
        return message.getMessageId();
    }
}
