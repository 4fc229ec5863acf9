/*
 * Singleton MessagePump task that reports when the foreground app enters or leaves a set of
 * watched components. getCurrentTopComponent chooses a lookup by API level: running tasks before
 * Lollipop, a foreground process as a package-only component on Lollipop, and no lookup from
 * Marshmallow on. watch trims components to the package on Lollipop and later so they match that
 * lookup. On each poll, check compares set membership with the toggled flag.
 */
package com.zenrinor.setdefault.trace;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TopActivityWatcher extends MessagePump.MessageTask {

	private static TopActivityWatcher instance = null;

	private ActivityManager activityManager = null;
	private List<ComponentName> watchedComponents = new ArrayList<ComponentName>();

	private boolean toggled = true;
	private boolean multiProcess = false;

	public static TopActivityWatcher getInstance(Context context) {
		if (instance == null) {
			instance = new TopActivityWatcher();
		}

		return instance.init(context);
	}

	/**
	 * Passes no context, so it depends on an earlier getInstance(context) call having set
	 * activityManager.
	 */
	public static TopActivityWatcher dispatch() {
		return TopActivityWatcher.getInstance(null);
	}

	private TopActivityWatcher() {
	}

	/**
	 * Reads the processState field by reflection. Returns a package-only component for the first
	 * package of the first foreground process whose reason code is 0 and whose state equals 2. Any
	 * error yields the value so far, null unless a match was found, through the return in finally.
	 */
	@SuppressWarnings("finally")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private ComponentName getRunningProcessLollipop() {
		ComponentName componentName = null;
		try {
			Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
			if (processStateField == null)
				return componentName;

			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			Log.d(this.getClass().getSimpleName(), "getProcessLollipop" + processes.size());
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				Log.d(this.getClass().getSimpleName(), process.pkgList[0]);
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.importanceReasonCode == 0) {
					Integer processState = null;
					try {
						processState = processStateField.getInt(process);
					} catch (Exception e) {

					}

					if (processState != null && processState == 2) {
						componentName = new ComponentName(process.pkgList[0], "");
						break;
					}
				}
			}

		} catch (Exception e) {

		} finally {
			return componentName;
		}
	}
	
	private ComponentName getTopTaskComponent() {
		ComponentName componentName = null;
		
		// Requests only the most recent task; its topActivity is taken as the current top
		// component.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0) {
			ActivityManager.RunningTaskInfo task = tasks.get(0);
			componentName = task.topActivity;
		}
		
		return componentName;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private ComponentName getTopComponentMarshmallow() {
		// no top component lookup on API 23 and later
		return null;
	}

	private ComponentName getCurrentTopComponent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return getTopComponentMarshmallow();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return getRunningProcessLollipop();
		} else {
			return getTopTaskComponent();
		}
	}

	/**
	 * On Lollipop and later only the package is kept, so watching two activities of the same app
	 * stores a single entry.
	 */
	public TopActivityWatcher watch(ComponentName cmpName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cmpName = new ComponentName(cmpName.getPackageName(), "");
		}
		
		if (!watchedComponents.contains(cmpName)) {
			watchedComponents.add(cmpName);
		}

		return this;
	}

	/**
	 * Also empties the watched list, so a cancelled task needs components again before it can
	 * fire.
	 */
	@Override
	public void cancel() {
		super.cancel();
		watchedComponents.clear();
	}

	/**
	 * toggled starts true, so the first poll that finds the top component in the set counts as
	 * entering and flips it to false. The next poll outside the set counts as leaving and flips it
	 * back. An arg1 of 0 fires only on leaving; any other value fires only on entering. On
	 * Marshmallow and later the lookup returns null, so nothing ever counts as entered.
	 */
	@Override
	protected boolean check(Message message) {
		boolean compliant = false;

		final int WAIT_LEAVE = 0;

		if (!watchedComponents.isEmpty()) {

			ComponentName currentComponent = getCurrentTopComponent();

			boolean entered = watchedComponents.contains(currentComponent);

			if (toggled == entered) {
				toggled = !toggled;

				// arg1 == 0 waits for leaving, any other value waits for entering
				if (entered != (message.arg1 == WAIT_LEAVE)) {
					message.obj = currentComponent;
					compliant = true;
				}

				Log.d(this.getClass().getSimpleName(), String.valueOf(currentComponent));
			}
		}

		return compliant;
	}

	/**
	 * Runs on every getInstance call. The ActivityManager is fetched only once, and multiProcess
	 * is recomputed until it becomes true. It becomes true with more than two processes on
	 * Lollipop or more than one task before that, and it stays false on Marshmallow and later.
	 */
	public TopActivityWatcher init(Context context) {
		if (activityManager == null && context != null) {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}

		if (!multiProcess) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				multiProcess = false;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				multiProcess = activityManager.getRunningAppProcesses().size() > 2;
			} else {
				multiProcess = activityManager.getRunningTasks(2).size() > 1;
			}
		}

		return this;
	}

	public boolean hasNoWatched() {
		return watchedComponents.isEmpty();
	}

	public boolean isMultiProcess() {
		return multiProcess;
	}

}
