/*
 * Keeps an ongoing notification with wifi, mobile-data and flashlight buttons whose icons follow
 * the live state of each. show creates one shared instance and registers it with the three
 * controllers. The notification itself is posted only from their callbacks, each of which updates
 * the matching button in the shared RemoteViews and then reposts under id 20003. Button taps carry
 * local PushMessage click actions, so they take the same PendingIntent path as push notifications.
 */
package com.zenrinor.launcher.notification.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenrinor.launcher.swidget.switcher.DataRoamController;
import com.zenrinor.launcher.swidget.switcher.FlashlightController;
import com.zenrinor.launcher.swidget.switcher.WifiController;
import com.themelauncher.pokemon.R;

public class SwitcherNotification implements FlashlightController.OnFlashlightSwitchListener,DataRoamController.OnDataStateChangeListener,WifiController.OnWifiStateChangeListener{
	
	private RemoteViews remoteViews;
    private Context context;
	private Notification notification;

	/**
	 * Created once by show with the application context, so the static field does not hold on to
	 * the caller's context.
	 */
	private static SwitcherNotification instance;

	private SwitcherNotification(Context context) {
		this.context = context;
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_switcher);
		// Each toggle is a tap handled by the launcher (NotificationUtils.handleNotificationClick).
		// The notification stays, so its intents must work more than once.
		String[] actions = {"tools_wifi", "tools_data", "tools_flashlight"};
		// Matches actions by index. The click actions map to ids 20009, 20008 and 20007, so each
		// button gets its own request code and the three PendingIntents do not replace one
		// another.
		int[] ids = {R.id.tools_wifi, R.id.tools_data, R.id.tools_flashlight};
		for (int i = 0; i < ids.length; i++) {
			remoteViews.setOnClickPendingIntent(ids[i], new PushMessage(actions[i])
					.getPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * Shows the switcher notification when its push setting is on, and (again, after a release)
	 * follows the wifi, data and flashlight state.
	 */
	public static void show(Context context) {
		// With tools turned off nothing is registered and no notification appears.
		if (!PushSettings.getInstance(context).isToolsEnabled()) {
			return;
		}
		if (instance == null) {
			instance = new SwitcherNotification(context.getApplicationContext());
		}
		WifiController.getInstance(context).addOnWifiStateChangeListener(instance);
		DataRoamController.getInstance(context).addOnDataStateChangeListener(instance);
		FlashlightController.getInstance().addOnFlashlightSwitchListener(instance);
	}
	
	private void updateNotification(){
		if(notification==null){
			// Built once and reused; later calls repost the same object under id 20003, which
			// replaces the visible notification rather than adding a second one.
			notification = new NotificationCompat.Builder(context)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_MAX)
            .setOngoing(true)
            .setContent(remoteViews)
            .setSmallIcon(R.drawable.logo_notify).build();
			    // The ongoing and no-clear flags keep the switcher from being swiped away or
			    // removed by clear-all.
			    notification.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
		}
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(20003, notification);
	}
	
	private void setViewDrawable(int actionId,int imgId){
		// The arguments are left, top, right and bottom, so the image goes above the button's text
		// and the other sides are cleared.
		remoteViews.setTextViewCompoundDrawables(actionId, 0, imgId, 0, 0);
	}

	public static void  unregisterReceivers(Context context) {
		WifiController.unregisterReceiver(context);
		DataRoamController.unregisterReceiver(context);
	}

	@Override
	public void onDataStateChanged(boolean isOpened) {
		if(isOpened){
			setViewDrawable(R.id.tools_data, R.drawable.swidget_switcher_dataroam_enable);
		} else {
			setViewDrawable(R.id.tools_data, R.drawable.notification_tools_data_off);
		}
		updateNotification();
	}

	@Override
	public void onFlashlightSwitched(boolean on) {
		if(on){
			setViewDrawable(R.id.tools_flashlight, R.drawable.swidget_switcher_flashlight_enable);
		}else{
			setViewDrawable(R.id.tools_flashlight, R.drawable.notification_tools_flashlight_off);
		}
		updateNotification();
	}

	@Override
	public void onWifiStateChanged(int wifiState) {
		Log.d(getClass().getSimpleName(), "onWifiStateChanged\uff1a" + wifiState);

		// States outside the listed ones leave the wifi icon as it was, though the notification is
		// still reposted.
		switch(wifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
			case WifiManager.WIFI_STATE_DISABLED:
			case WifiManager.WIFI_STATE_UNKNOWN:
				setViewDrawable(R.id.tools_wifi, R.drawable.notification_tools_wifi_off);
				break;
			case WifiManager.WIFI_STATE_ENABLING:
			case WifiManager.WIFI_STATE_ENABLED:
				setViewDrawable(R.id.tools_wifi, R.drawable.swidget_switcher_waln_enable);
				break;
		}
		updateNotification();
	}
}
