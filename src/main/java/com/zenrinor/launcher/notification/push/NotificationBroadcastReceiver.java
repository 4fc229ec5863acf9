/*
 * Handles a broadcast fired by a notification tap: it brings up the ZenriNor activity and then
 * hands the tap's intent to NotificationUtils.handleNotificationClick.
 */
package com.zenrinor.launcher.notification.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrinor.launcher.ZenriNor;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtils.startActivity(context, ZenriNor.class);
        NotificationUtils.handleNotificationClick(context,intent);
    }
}
