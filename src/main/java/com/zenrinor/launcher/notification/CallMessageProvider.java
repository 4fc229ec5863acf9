package com.zenrinor.launcher.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Finds the phone app whose missed calls the launcher shows.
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
}
