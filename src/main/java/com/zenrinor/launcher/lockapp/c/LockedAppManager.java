/*
 * Singleton that connects the app lock screens to the launcher model. It reports whether a lock
 * password exists, fetches the locked list and the full app list from the model, passes sets to
 * lock or unlock back to the model, and builds the default selection. The model and context are
 * looked up from the application singleton on each call, so the only state kept between calls is
 * the last lists returned.
 */
package com.zenrinor.launcher.lockapp.c;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.notification.CallMessageProvider;
import com.zenrinor.launcher.notification.SmsMessageProvider;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.PresetComponents;

import java.util.ArrayList;
import java.util.HashSet;

public class LockedAppManager {

	public static LockedAppManager instance;
	
	private ArrayList<AppInfo> recentApps;
	private ArrayList<AppInfo> allApps;

	private LockedAppManager() {
	}

	/**
	 * Creates the shared instance on the first call, and every later call returns that same
	 * object.
	 */
	public static LockedAppManager getInstance() {
		if (instance == null) {
			instance = new LockedAppManager();
		}
		return instance;
	}
	
	public int getPasswordType() {
		// TextUtils.isEmpty treats null and an empty string alike, so a password that was never
		// stored also yields 1000.
		String password = LauncherPreference.getInstance().getAppLockPassword();
		// 1000: no password set yet, 1001: password exists
		return TextUtils.isEmpty(password) ? 1000 : 1001;
	}

	/**
	 * Passing true gives the list that the presenter and ForegroundAppDetector treat as the locked
	 * apps. Each call rebuilds it as a new ArrayList from the model's result and keeps it in
	 * recentApps.
	 */
	public ArrayList<AppInfo> getRecentApps() {
		LauncherModel mModel = LauncherApp.getInstance().getModel();
		recentApps = new ArrayList<AppInfo>(mModel.getApps(1, true));
		return recentApps;
	}

	/**
	 * The same model call with false gives the list the presenter shows below the locked apps.
	 * Each call rebuilds it into allApps.
	 */
	public ArrayList<AppInfo> getAllApps() {
		LauncherModel mModel = LauncherApp.getInstance().getModel();
		allApps = new ArrayList<AppInfo>(mModel.getApps(1, false));
		return allApps;
	}

	public void unlockComponents(Context context, HashSet<ComponentName> components) {
		LauncherApp.getInstance().getModel().removeLockedComponents(context, components);
	}

	public void lockComponents(Context context, HashSet<ComponentName> components) {
		LauncherApp.getInstance().getModel().addLockedComponents(context, components);
	}

	/**
	 * Returns an empty list when either the model or the context is missing. The order of this
	 * list matters because ComponentOrderComparator sorts by index, so the presets come first,
	 * then messaging, then the dialer. The messaging app and the dialer are added only when they
	 * resolve on the device.
	 */
	public ArrayList<ComponentName> getDefaultLockedComponents() {
		LauncherModel model = LauncherApp.getInstance().getModel();
		Context context = LauncherApp.getInstance().getContext();
		ArrayList<ComponentName> lockedComponentNames = new ArrayList<ComponentName>();
		if (model != null && context != null) {
			lockedComponentNames.add(PresetComponents.FIRST_LOCKED);
			lockedComponentNames.add(PresetComponents.FIRST_LOCKED);
			lockedComponentNames.add(PresetComponents.SECOND_LOCKED);
			lockedComponentNames.add(PresetComponents.THIRD_LOCKED);
			ComponentName dialerName = CallMessageProvider.findDialerActivity(context);
			ComponentName msgName = SmsMessageProvider.findSmsActivity(context);
			if (msgName != null) {
				lockedComponentNames.add(msgName);
			}
			if (dialerName != null) {
				lockedComponentNames.add(dialerName);
			}
		}
		return lockedComponentNames;
	}

}
