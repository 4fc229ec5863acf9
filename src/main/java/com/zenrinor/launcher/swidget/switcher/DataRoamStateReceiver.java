/*
 * Sets a button's selected state from connectivity broadcasts about the mobile network. Connected
 * or connecting selects the button, disconnected or disconnecting deselects it, and other states
 * leave it unchanged. Any exception, including a device with no mobile network info, is caught and
 * logged. The constructor's context argument is not kept.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageButton;

public class DataRoamStateReceiver extends BroadcastReceiver {

	private final ImageButton mImageButton;

	public DataRoamStateReceiver(Context context, ImageButton imageButton) {
		super();
		mImageButton = imageButton;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (mobNetInfo.getState() == NetworkInfo.State.CONNECTED
						|| mobNetInfo.getState() == NetworkInfo.State.CONNECTING) {
					mImageButton.setSelected(true);
				} else if (mobNetInfo.getState() == NetworkInfo.State.DISCONNECTED
						|| mobNetInfo.getState() == NetworkInfo.State.DISCONNECTING) {
					mImageButton.setSelected(false);
				}
			}
		} catch (Exception e) {
			Log.d("DataRoamStateReceiver", "fail receive data roam state");
		}
	}
}
