/*
 * Keeps an editable lock selection for a list screen. load() must run first. It builds the list as
 * the locked apps followed by the sorted remaining apps, and it records the locked set twice: once
 * as a fixed baseline and once as a working copy. Clicks add or remove every entry that shares the
 * clicked package in the working set. commit() sends the model only the difference between the two
 * sets.
 */
package com.zenrinor.launcher.lockapp.d;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.sort.AppSorter;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.lockapp.c.LockedAppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class LockAppPresenterImpl implements LockAppPresenter{

	private Context context;
	
	//locked components as loaded
	private HashSet<ComponentName> originalLocked = new HashSet<ComponentName>();
	
	/**
	 * Working lock set, changed by clicks and by the default preselection. isLocked reads from it.
	 */
	private HashSet<ComponentName> currentLocked = new HashSet<ComponentName>();
	
	/**
	 * Built by load(): locked entries first, then all the other apps in AppSorter order.
	 */
	private ArrayList<AppInfo> apps;
	private LockedAppManager manager;

	public LockAppPresenterImpl(Context context) {
		this.context = context;
	}

	@Override
	public void load() {
		manager = LockedAppManager.getInstance();
		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
		ArrayList<AppInfo> recentApps = manager.getRecentApps();
		ArrayList<AppInfo> allApps = manager.getAllApps();
		// Only the unlocked part is sorted, so the locked block stays at the top in the model's
		// order.
		AppSorter.getInstance(context).sortAppInfos(allApps);
		if (recentApps != null) {
			appInfos.addAll(recentApps);
		}
		if (allApps != null) {
			appInfos.addAll(allApps);
		}
		if (recentApps != null) {
			for (AppInfo info : recentApps) {
				currentLocked.add(info.componentName);
				originalLocked.add(info.componentName);
			}
		}
		apps = appInfos;
	}
	
	@Override
	public ArrayList<AppInfo> getSortedApps() {
		// no password yet: preselect and sort the default locked components first
		if (TextUtils.isEmpty(LauncherPreference.getInstance().getAppLockPassword())) {
			// Depends on load() having set manager and apps. The defaults go into currentLocked
			// but not into originalLocked, so commit() locks them unless the user deselects them.
			ArrayList<ComponentName> defaultLockedName = manager.getDefaultLockedComponents();
			if (defaultLockedName != null && defaultLockedName.size() != 0) {
				currentLocked.addAll(defaultLockedName);
				// Collections.sort is stable, so entries that are not in the default list keep
				// their AppSorter order among themselves.
				Collections.sort(apps, new ComponentOrderComparator(defaultLockedName));
			}
		}
		return apps;
	}
	
	@Override
	public boolean onItemClick(int position, View view, boolean isRecentApps) {
		AppInfo clickedInfo = (AppInfo) view.getTag();
		return toggleApps(isRecentApps, clickedInfo);
	}

	@Override
	public boolean isLocked(ComponentName componentName) {
		return currentLocked.contains(componentName);
	}

	@Override
	public void onPause() {
	}

	/**
	 * Changes every entry with the clicked package, because one package can appear as several
	 * components. When isRecentApps is true the entries are unlocked, and when it is false they
	 * are locked, whatever their current state. The method returns true only when more than one
	 * entry matched. For example, a package with two activities gives matchCount 2 and true, while
	 * a single match gives false. A null item or null component changes nothing and returns false.
	 */
	public boolean toggleApps(boolean isRecentApps, AppInfo clickedInfo) {
		boolean handled = false;
		int matchCount = 0;
		if (clickedInfo != null && clickedInfo.componentName != null) {
			String pkg = clickedInfo.componentName.getPackageName();
			for (int i = 0; i < apps.size(); i++) {
				AppInfo info = apps.get(i);
				String checkPkg = info.componentName.getPackageName();
				if (pkg.equals(checkPkg)) {
					matchCount++;
					if (isRecentApps) {
						currentLocked.remove(info.componentName);
					} else {
						currentLocked.add(info.componentName);
					}
				}
			}
		}
		if (matchCount > 1) {
			handled = true;
		}
		return handled;
	}

	public void commit() {
		// components that are no longer locked
		HashSet<ComponentName> secondLock = new HashSet<ComponentName>(originalLocked);
		// components that are newly locked
		HashSet<ComponentName> firstLock = new HashSet<ComponentName>(currentLocked);
		// Example: originalLocked {A, B} and currentLocked {B, C} give secondLock {A} to unlock
		// and firstLock {C} to lock.
		secondLock.removeAll(currentLocked);
		firstLock.removeAll(originalLocked);
		// An empty difference skips the model call.
		if (firstLock.size() != 0) {
			manager.lockComponents(context.getApplicationContext(), firstLock);
		}
		if (secondLock.size() != 0) {
			manager.unlockComponents(context.getApplicationContext(), secondLock);
		}
	}

	public class ComponentOrderComparator implements Comparator<Object> {
		
		private List<ComponentName> lockedOrder;

		public ComponentOrderComparator(List<ComponentName> lockedOrder) {
			this.lockedOrder = lockedOrder;
		}

		/**
		 * Orders entries by their position in lockedOrder, with listed entries before unlisted
		 * ones. Two unlisted entries both get index -1 and compare equal. Example with order [M,
		 * D]: M against D gives indexes 0 and 1, so the result is -1 and M comes first. An
		 * unlisted X against D gives -1 and 1, so the result is 1 and D comes first.
		 */
		public int compareByOrder(AppInfo obj1, AppInfo obj2) {
			int result = 0;
			int index1 = lockedOrder.indexOf(obj1.componentName);
			int index2 = lockedOrder.indexOf(obj2.componentName);
			if (index1 == index2) {
				result = 0;
			} else if (index2 != -1 && (index1 == -1 || index1 >= index2)) {
				result = 1;
			} else {
				result = -1;
			}
			return result;
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			AppInfo info1 = (AppInfo) obj1;
			AppInfo info2 = (AppInfo) obj2;
			return compareByOrder(info1, info2);
		}

	}
	
}
