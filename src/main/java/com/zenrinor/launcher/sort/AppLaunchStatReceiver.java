/*
 * Receives launch broadcasts carrying a serialized intent and counts each launch in LaunchStatDao.
 * The sender puts the launched intent, as a URI string, in the "intent" extra; the receiver parses
 * it back and records its component. It also records the show-all-apps, search and screen-edit
 * actions under a component built from this package name and the action string, so those are
 * counted like apps.
 */
package com.zenrinor.launcher.sort;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.themelauncher.pokemon.R;

import java.net.URISyntaxException;

public class AppLaunchStatReceiver extends BroadcastReceiver {
    private boolean registered;

    public void register(Context ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenrinor.launcher.action.LAUNCH");
        // Only senders holding the permission named by this string resource can deliver to this
        // receiver.
        ctx.registerReceiver(this, filter, ctx.getResources().getString(
                R.string.receive_launch_broadcasts_permission), null);
        registered = true;
    }

    public void unregister(Context ctx) {
        // The flag makes unregister a no-op when the receiver was never registered or was already
        // removed, instead of letting unregisterReceiver throw.
        if (!registered) {
            return;
        }

        registered = false;
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.zenrinor.launcher.action.LAUNCH".equals(intent.getAction())) {
            return;
        }

        String intentStr = intent.getStringExtra("intent");
        if (intentStr == null) {
            return;
        }

        Intent launchIntent = null;
        try {
            launchIntent = Intent.parseUri(intentStr, 0);
            if (launchIntent != null && launchIntent.getComponent() != null) {
                LaunchStatDao.getInstance(context).recordLaunch(launchIntent.getComponent());
            }

            // An intent that carries both a component and one of these actions is recorded twice,
            // once under each.
            if ("com.zenrinor.showallapps".equals(launchIntent.getAction())) {
                ComponentName allAppsActivity = new ComponentName(context.getPackageName(), "com.zenrinor.showallapps");
                LaunchStatDao.getInstance(context).recordLaunch(allAppsActivity);
            } else if ("com.zenrinor.search".equals(launchIntent.getAction())) {
                ComponentName allAppsActivity = new ComponentName(context.getPackageName(), "com.zenrinor.search");
                LaunchStatDao.getInstance(context).recordLaunch(allAppsActivity);
            } else if ("com.zenrinor.screen.edit".equals(launchIntent.getAction())) {
                ComponentName allAppsActivity = new ComponentName(context.getPackageName(), "com.zenrinor.screen.edit");
                LaunchStatDao.getInstance(context).recordLaunch(allAppsActivity);
            }
        } catch (URISyntaxException e) {
            // A malformed URI is only logged; nothing is recorded for it.
            e.printStackTrace();
        }

    }
}
