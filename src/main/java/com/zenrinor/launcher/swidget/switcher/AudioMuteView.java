/*
 * A button that toggles the ringer. A click reads the current mode and switches silent or vibrate
 * to normal, or normal to vibrate, logging an analytics event. The icon does not change on click;
 * an AudioMuteStateReceiver, registered while the view is attached, updates it when the system
 * broadcasts the new ringer mode. Registration in onAttachedToWindow and unregistration in
 * onDetachedFromWindow have to stay paired.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analytics.EventTracker;

public class AudioMuteView extends ImageButton implements View.OnClickListener {

	private static final boolean DEBUG = false;

	private static final String TAG = AudioMuteView.class.getSimpleName();

	private AudioManager audioManager;

	private AudioMuteStateReceiver audioMuteStateReceiver;

	public AudioMuteView(Context context) {
		super(context);
		initAudioManager(context);
		setOnClickListener(this);
	}

	public AudioMuteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAudioManager(context);
		setOnClickListener(this);
	}

	private void initAudioManager(Context context) {

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * A new receiver is made on each attach and replaces the field, so detach unregisters the one
	 * from the latest attach.
	 */
	private void registerReceiver(Context context) {

		audioMuteStateReceiver = new AudioMuteStateReceiver(context, this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		context.registerReceiver(audioMuteStateReceiver, intentFilter);
	}

	/**
	 * This cycle never sets silent: from normal the button goes to vibrate, then back to normal.
	 * Mode values not listed do nothing and log no event.
	 */
	private void switchCurRingMode(int curRingMode) {

		switch (curRingMode) {

		case AudioManager.RINGER_MODE_SILENT:
		case AudioManager.RINGER_MODE_VIBRATE:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			EventTracker.track("custom_widget", "switcher", "switcher_volume");
			break;

		case AudioManager.RINGER_MODE_NORMAL:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			EventTracker.track("custom_widget", "switcher", "switcher_volume");
			break;
		}
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		registerReceiver(getContext());
	}

	@Override
	public void onClick(View view) {
		// Reads the live mode each time, so changes made outside the widget are respected.
		switchCurRingMode(audioManager.getRingerMode());
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		// unregisterReceiver throws for a receiver that is not registered, so this depends on
		// onAttachedToWindow having run first.
		getContext().unregisterReceiver(audioMuteStateReceiver);
	}
}
