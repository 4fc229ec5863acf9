package com.zenrinor.launcher.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

/**
 * Finds the messaging app whose unread messages the launcher shows, and counts them.
 */
public class SmsMessageProvider {

    static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    /**
     * The launcher activity of the default SMS app (KitKat and later), otherwise of the app that
     * handles "smsto:". Null when there is none.
     */
    public static ComponentName findSmsActivity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            if (smsPackage != null) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(smsPackage);
                if (launch != null && launch.getComponent() != null) {
                    return launch.getComponent();
                }
            }
        }
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        return MessageManager.findLauncherActivity(context, send);
    }

    /**
     * The unread messages in the inbox; 0 when the messages can't be read.
     */
    public static int getUnreadCount(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(INBOX_URI, new String[]{"_id"}, "read=?",
                    new String[]{"0"}, null);
            return c == null ? 0 : c.getCount();
        } catch (SecurityException e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
