package com.zenrinor.launcher.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Finds the phone app whose missed calls the launcher shows, and counts them.
 */
public class CallMessageProvider {

    /**
     * The launcher activity of the app that handles dialing: the default dialer if one is set,
     * otherwise the first dialer found. Null when there is none.
     */
    public static ComponentName findDialerActivity(Context context) {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        return MessageManager.findLauncherActivity(context, dial);
    }

    /**
     * The missed calls the user has not looked at yet; 0 when the call log can't be read.
     */
    public static int getMissedCallCount(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                    CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, null);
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
