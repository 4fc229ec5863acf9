/*
 * Rate-limits password attempts by keeping three values in shared preferences, so they survive
 * restarts: a failure count, the start of the current counting window, and the time a lockout
 * began. init() must run before any getter or setter, because prefs and editor are null until
 * then. Each setter commits at once.
 */
package com.zenrinor.launcher.lockapp.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrinor.launcher.LauncherApp;

public class PasswordErrorTracker {

	private static int maxErrors = 5;

	private static final int loginState = 3;

	private static final int lockState = 4;
	
	//errors counted within 2 minutes
	private static int errorWindowMillis = 120000;

	//1 minute for each lockout
	private static int lockoutMillis = 60000;
	
	private SharedPreferences prefs;
	
	private SharedPreferences.Editor editor;
	
	private static PasswordErrorTracker instance;
	
	public static PasswordErrorTracker getInstance() {
		if (instance == null) {
			instance = new PasswordErrorTracker();
		}
		return instance;
	}
	
	public void init(Context context) {
		prefs = context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public long getErrorStartTime() {
		return prefs.getLong("app_lock_password_error_start_time", 0);
	}

	public void setErrorStartTime(long errorStartTime) {
		editor.putLong("app_lock_password_error_start_time", errorStartTime).commit();
	}

	public int getErrorCount() {
		return prefs.getInt("app_locl_password_error_num", 0);
	}

	public void setErrorCount(int errorCount) {
		editor.putInt("app_locl_password_error_num", errorCount).commit();
	}

	public long getThresholdTime() {
		return prefs.getLong("app_lock_password_error_threshold_time", 0);
	}

	public void setThresholdTime(long thresholdTime) {
		editor.putLong("app_lock_password_error_threshold_time", thresholdTime).commit();
	}

	/**
	 * Returns lockState (4) while less than lockoutMillis has passed since the stored lockout
	 * time, and loginState (3) otherwise. A threshold of 0 means no lockout was recorded.
	 */
	public int getLockState() {
		long now = System.currentTimeMillis();
		if (getThresholdTime() != 0) {
			if (now - getThresholdTime() < lockoutMillis) {
				if (now - getThresholdTime() < lockoutMillis) {
					return lockState;
				}
			}
		}
		return loginState;
	}
	
	/**
	 * Meaningful only while getLockState reports lockState. The value turns negative once the
	 * minute has passed.
	 */
	public long getRemainingLockMillis() {
		long now = System.currentTimeMillis();
		return lockoutMillis - (now - getThresholdTime());
	}
	
	/**
	 * Returns true when this failure starts or renews a lockout. Once a threshold is stored, each
	 * later failure moves it to now, because it is not cleared here. Before that, failures are
	 * counted within a window. For example, failures at 0, 10, 20, 30 and 40 s reach a count of 5
	 * at 40 s and set the threshold. A failure 130 s after the window start resets the count to 1
	 * and opens a new window.
	 */
	public boolean recordFailedAttempt() {
		boolean ret = false;
		long now = System.currentTimeMillis();
		if (getThresholdTime() != 0) {
			setErrorCount(getErrorCount() + 1);
			setThresholdTime(now);
			ret = true;
		} else if (getErrorStartTime() == 0) {
			setErrorStartTime(now);
			setErrorCount(1);
		} else if (now - getErrorStartTime() >= errorWindowMillis){
			setErrorStartTime(now);
			setErrorCount(1);
		} else if (now - getErrorStartTime() < errorWindowMillis) {
			setErrorCount(getErrorCount() + 1);
			if (getErrorCount() >= maxErrors) {
				setThresholdTime(now);
				ret = true;
			}
		}
		return ret;
	}

}
