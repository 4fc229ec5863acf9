/*
 * Service that checks the foreground app every 100 ms while the app lock switch is on. When a
 * locked app is in front, it opens the password activity in a new, cleared task. The timer thread
 * only posts a message, and the check runs in the handler on the thread that created the service.
 * Flags on LauncherApp decide whether the prompt is needed and whether it is already showing.
 */
package com.zenrinor.launcher.lockapp.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.preference.LauncherPreference;

import java.util.Timer;
import java.util.TimerTask;

public class AppLockDetectService extends Service {

	public static AppLockDetectService instance;

	private ForegroundAppDetector detector;

	private boolean usageAccessGranted;

	private Timer timer;
	private boolean timerRunning;

	public static AppLockDetectService getInstance() {
		return instance;
	}

	/**
	 * On each tick, usage stats are used only when the settings screen resolved at creation and
	 * access is also granted at this moment. Otherwise the detector falls back to reading
	 * processes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ComponentName name = detector.getCurrentForegroundApp(getApplicationContext(),
					usageAccessGranted && ForegroundAppDetector.hasUsageAccess(getApplicationContext()));
			if (name != null && detector.isAppLocked(name)) {
				if (LauncherApp.getInstance().shouldShowAppLock() && !LauncherApp.getInstance().isAppLockShowing()) {
					Intent intent = new Intent(getApplicationContext(),
							AppLockEnterPasswordActivity.class);
					int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
							Intent.FLAG_ACTIVITY_CLEAR_TASK;
					intent.addFlags(flags);
					intent.setAction(Intent.CATEGORY_DEFAULT);
					startActivity(intent);
					// The flag is set right after launching so that the next tick, 100 ms later,
					// does not launch a second copy.
					LauncherApp.getInstance().setAppLockShowing(true);
				}
			}
			return false;
		}
	});

	public void startTimer() {
		// timerRunning stops repeated onStartCommand calls from stacking up timers.
		if (LauncherPreference.getInstance().isAppLockPasswordSwitch() && !timerRunning) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(100);
				}
			};
			// Runs with no initial delay and then every 100 ms.
			timer.schedule(task, 0, 100);
			timerRunning = true;
		}
	}

	/**
	 * Cancelling stops future ticks. Messages already posted to the handler can still be handled.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timerRunning = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		detector = ForegroundAppDetector.getInstance();
		// Computed once per service instance: whether the usage access settings screen resolves.
		// Each tick also asks whether access is granted, and reads the processes while it is not.
		usageAccessGranted = ActivityLauncher.canResolveActivity(getBaseContext(), new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Every start request begins polling unless it is already running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startTimer();
		return super.onStartCommand(intent, flags, startId);
	}
}
