/*
 * Receiver that sets the launcher's screen-off flag when the screen turns off. The registered flag
 * makes unregister do nothing unless register ran first.
 */
package com.zenrinor.launcher.lockapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrinor.launcher.LauncherApp;

public class ScreenObserver extends BroadcastReceiver {

	private boolean registered = false;

	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(this, filter);
		registered = true;
	}

	public void unregister(Context context) {
		if (registered) {
			registered = false;
			context.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			LauncherApp.getInstance().setScreenOff(true);
		}
	}

}
