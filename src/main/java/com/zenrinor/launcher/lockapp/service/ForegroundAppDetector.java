/*
 * Finds which app is in front and whether it belongs to the locked set. Before Lollipop it reads
 * the top running task. From Lollipop on, it either takes the package most recently used in the
 * last minute from usage stats, or, without usage access, scans the running processes for a
 * foreground one whose processState field equals 2. The Lollipop paths return a package with an
 * empty class name, and the locked check compares packages only. The ActivityManager is fetched on
 * the first getCurrentForegroundApp call and reused after that.
 */
package com.zenrinor.launcher.lockapp.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.lockapp.c.LockedAppManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForegroundAppDetector {

	private static ForegroundAppDetector instance;

	/**
	 * Stays null until getCurrentForegroundApp sets it, and both getTopActivity and
	 * getTopProcessComponent need it.
	 */
	private ActivityManager activityManager = null;

	private ForegroundAppDetector() {

	}

	/**
	 * Reads the locked list from the model again on every call, that is on every poll tick, so
	 * lock changes take effect without restarting the service.
	 */
	public boolean isAppLocked(ComponentName name) {
		ArrayList<AppInfo> lockedPackages = LockedAppManager.getInstance()
				.getRecentApps();
		if (containsPackage(name, lockedPackages)) {
			return true;
		}
		return false;
	}

	public static ForegroundAppDetector getInstance() {
		if (instance == null) {
			instance = new ForegroundAppDetector();
		}
		return instance;
	}

	/**
	 * Matches by package only, so any activity of a locked package counts. A null or empty list
	 * gives false.
	 */
	private boolean containsPackage(ComponentName componentName, ArrayList<AppInfo> lockedPackages) {
		if (lockedPackages != null && lockedPackages.size() > 0) {
			String pkgName = componentName.getPackageName();
			for (AppInfo info : lockedPackages) {
				String lockedPkg = info.componentName.getPackageName();
				if (pkgName.equals(lockedPkg)) {
					return true;
				}
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean hasUsageAccess(Context context) {
		boolean hasAccess = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS,
					applicationInfo.uid, applicationInfo.packageName);
			hasAccess = (mode == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			// ignore
		}
		return hasAccess;
	}

	private ComponentName getTopActivity() {
		// Asks for only the most recent task, whose top activity is the one in front.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		ComponentName topActivity = null;
		if (tasks != null && tasks.size() > 0) {
			topActivity = tasks.get(0).topActivity;
		}
		return topActivity;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private ComponentName getForegroundComponent(
			Context context, boolean usageAccess) {
		if (usageAccess) {
			return getRecentUsageComponent(context);
		} else {
			return getTopProcessComponent();
		}
	}

	public static void openUsageAccessSettings(Context context) {
		ActivityLauncher.startActivitySafely(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
	}

	/**
	 * getDeclaredField throws rather than returning null when the field is absent, and the outer
	 * catch turns that into null. The first process with foreground importance, reason code 0 and
	 * process state 2 wins, and pkgList[0] is taken as its package.
	 */
	private ComponentName getTopProcessComponent() {
		try {
			Field processState = ActivityManager.RunningAppProcessInfo.class
					.getDeclaredField("processState");
			if (processState == null) {
				return null;
			}
			List<RunningAppProcessInfo> processInfos = activityManager
					.getRunningAppProcesses();
			for (RunningAppProcessInfo runningAppProcessInfo : processInfos) {
				Log.d(getClass().getSimpleName(), runningAppProcessInfo.pkgList[0]);
				if (runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& runningAppProcessInfo.importanceReasonCode == 0) {
					Integer state = null;
					try {
						// If reading the field fails, state stays null and that process is
						// skipped.
						state = processState.getInt(runningAppProcessInfo);
					} catch (Exception e) {
					}

					// 2: process state of the top activity
					if (state != null
							&& state == 2) {
						return new ComponentName(runningAppProcessInfo.pkgList[0], "");
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private ComponentName getRecentUsageComponent(Context context) {
		ComponentName component = null;
		List<UsageStats> statsList = queryRecentUsageStats(context);
		if (statsList != null && statsList.size() != 0) {
			Collections.sort(statsList, new Comparator() {
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				public int compareByLastUsed(UsageStats leftStats,
						UsageStats rightStats) {
					return Long.compare(rightStats.getLastTimeUsed(),
							leftStats.getLastTimeUsed());
				}

				@Override
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				public int compare(Object leftObj, Object rightObj) {
					UsageStats leftStats = (UsageStats) leftObj;
					UsageStats rightStats = (UsageStats) rightObj;
					return compareByLastUsed(leftStats, rightStats);
				}
			});
			String pkg = statsList.get(0).getPackageName();
			component = new ComponentName(pkg, "");
		}
		return component;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private List queryRecentUsageStats(Context context) {
		UsageStatsManager usageStatsManager = (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
		List<UsageStats> statsList = Collections.EMPTY_LIST;
		if (usageStatsManager != null) {
			long now = System.currentTimeMillis();
			statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
					now - (60000L), now);
		}
		return statsList;
	}

	/**
	 * Picks the path by SDK level.
	 */
	public ComponentName getCurrentForegroundApp(Context context, boolean usageAccess) {
		if (activityManager == null) {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return getForegroundComponent(context, usageAccess);
		} else {
			return getTopActivity();
		}
	}

}
