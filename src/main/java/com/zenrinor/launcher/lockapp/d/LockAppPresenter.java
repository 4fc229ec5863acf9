/*
 * Contract between the lock selection screen and its logic: load the data, supply the ordered
 * list, toggle entries on click, report whether an entry is locked, and commit the changes.
 */
package com.zenrinor.launcher.lockapp.d;

import android.content.ComponentName;
import android.view.View;

import com.zenrinor.launcher.AppInfo;

import java.util.ArrayList;

public interface LockAppPresenter {

	public void load();
	
	public ArrayList<AppInfo> getSortedApps();

	public boolean onItemClick(int position, View view, boolean isRecentApp);

	public boolean isLocked(ComponentName componentName);
	
	public void onPause();
	
	public void commit();
}
