/*
 * Process-wide receiver for ACTION_CLOSE_SYSTEM_DIALOGS that passes broadcasts whose "reason"
 * extra is "homekey" to a single HomeKeyListener. register creates and registers the receiver on
 * its first call; later calls only replace the listener. unregister removes the receiver and
 * clears the instance, so the next register starts over.
 */
package com.zenrinor.setdefault.trace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyMonitor extends BroadcastReceiver {
	private static HomeKeyMonitor instance = null;

	public interface HomeKeyListener {
		public void onHomePressed();
	}

	private HomeKeyListener listener = null;

	public static void unregister(Context context) {
		Log.i(HomeKeyMonitor.class.getSimpleName(), "unregisterHomeKeyReceiver");

		if (instance != null) {
			try {
				// A failure here is logged, and the instance is dropped anyway.
				context.unregisterReceiver(instance);
			} catch (Exception e) {
				Log.w(HomeKeyMonitor.class.getSimpleName(), e.toString());
			}
			instance = null;
		}
	}

	public static void register(Context context, HomeKeyListener listener) {
		Log.i(HomeKeyMonitor.class.getSimpleName(), "registerHomeKeyReceiver");

		if (instance == null) {
			instance = new HomeKeyMonitor();
			IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.registerReceiver(instance, homeFilter);
		}
		instance.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every exception in this method is swallowed, including one from a null listener.
		try {
			String action = intent.getAction();
			String reason = intent.getStringExtra("reason");
			Log.i(this.getClass().getSimpleName(), "onReceive: action: " + action + "&reason: " + reason);
			if ("homekey".equals(reason)) {
				Log.i(this.getClass().getSimpleName(), "homekey");

				listener.onHomePressed();
			}
		} catch (Exception e) {
		}
	}
}
