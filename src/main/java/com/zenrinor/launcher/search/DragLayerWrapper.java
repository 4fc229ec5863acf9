/*
 * Frame layout on the home screen that detects touch gestures. It either reveals the search page
 * as the finger drags or runs the action the user mapped to each gesture. onInterceptTouchEvent
 * skips states where gestures must not run and touches on folder containers, then feeds events to
 * MultiTouchGestureDetector, which calls the listener methods here. The gesture map is JSON in
 * LauncherPreference keyed by names such as "pref_swipe_up", and it is parsed again on each
 * gesture. When swipe-down is mapped to "open_search", the scroll callbacks drive an interactive
 * reveal tracked by gestureActive, and onScrollEnd finishes or undoes it.
 */
package com.zenrinor.launcher.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.CreateShortcutActivity;
import com.zenrinor.launcher.FolderItemInfo;
import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.ShortcutContainer;
import com.zenrinor.launcher.ShortcutInfo;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.gesture.MultiTouchGestureDetector;
import com.zenrinor.launcher.preference.LauncherNotificationActivity;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.swidget.SpeedupWidget;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.themelauncher.pokemon.R;

import java.util.HashMap;
import java.util.List;

public class DragLayerWrapper extends InsettableFrameLayout implements
		MultiTouchGestureDetector.GestureListener {

	private SearchPage searchPage;
	/**
	 * Taken in onFinishInflate from the search page's default vertical translation; onScrollEnd
	 * completes the reveal once the drag passes half of it.
	 */
	private float swipeThreshold = 0;
	/**
	 * Set by openSearchPage and cleared by resetGesture and at the start of each intercept;
	 * updateReveal and onScrollEnd do nothing while it is false.
	 */
	private boolean gestureActive = false;
	private VelocityTracker velocityTracker;
	/**
	 * Cleared on ACTION_DOWN over a BubbleTextView, so a double tap on an icon does not trigger
	 * the mapped gesture.
	 */
	private boolean allowDoubleTap = true;
	private Launcher launcher;
	private MultiTouchGestureDetector gestureDetector;
    private boolean touchEnabled;

	public DragLayerWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
        launcher = LauncherApp.getInstance().getLauncher();
		gestureDetector = new MultiTouchGestureDetector(context, this);
	}

    /**
     * Finds the child under the point in the current page's CellLayout, passing the coordinates on
     * as ints without converting them; null when no page view exists at that index.
     */
    private View findViewAt(float x, float y) {
        int curPage = launcher.getWorkspace().getCurrentPage();
        CellLayout cellLayout = (CellLayout) launcher.getWorkspace().getChildAt(curPage);
        return cellLayout != null ? cellLayout.findChildAt((int) x, (int) y) : null;
    }

    /**
     * Progress is the drag distance truncated to whole pixels, for example 123.7 becomes 123; it
     * is ignored unless a reveal is active.
     */
    private void updateReveal(float distance) {
		if (gestureActive) {
			int rawTargetTrans = (int) distance;
			searchPage.setRevealProgress(rawTargetTrans);
		}
	}

	/**
	 * Each of these states means another part of the launcher owns the touch, so intercepting
	 * stops and the events go to the children. The null check on launcher comes first so the later
	 * calls cannot dereference null.
	 */
	private boolean shouldIgnoreGesture() {
		if (launcher == null || launcher.getDragController().isDragging()
				|| launcher.isOnLongClick()
				|| launcher.getWorkspace().getOpenFolder() != null
				|| launcher.getWorkspace().isSwitchingState()
				|| launcher.isAllAppsVisible()
				|| launcher.isWidgetsViewVisible()
				|| launcher.getWorkspace().isInOverviewMode()
				|| searchPage.isShown()
				|| LauncherApp.getInstance().isBusy() || launcher.getLauncherMenu().isShown() || launcher.isHideAppsVisible()) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onSwipeUp() {
		return handleGesture("pref_swipe_up");
	}

	/**
	 * Ends the reveal and clears any leftover long-click flag, so the next touch starts from a
	 * clean state.
	 */
	private void resetGesture() {
		gestureActive = false;

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        if(launcher.isOnLongClick()){
            launcher.setIsOnLongClick(false);
        }
	}

	/**
	 * Shows the page and arms the reveal only when neither is already true, so repeated swipe-down
	 * callbacks in one drag open it once.
	 */
	private void openSearchPage() {
		if (!gestureActive && !searchPage.isShown()) {
			searchPage.show();
			gestureActive = true;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Vertical distance from the first touch; positive means the finger moved down.
		float xy2 = e2.getY() - e1.getY();
		updateReveal(xy2);
	}

    @Override
    public boolean onSwipeDown() {
        boolean handled = true;
        HashMap<String, String> gestures = (HashMap<String, String>) JsonUtils.fromJson(
                LauncherPreference.getInstance().getRecordGesture(),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        // "open_search" starts an interactive reveal here, not handleGesture's showFromClick;
        // every other action goes through handleGesture.
        String gestureType = gestures.get("pref_swipe_down");
        if (gestureType.equals("open_search")) {
            openSearchPage();
        } else {
            handled = handleGesture("pref_swipe_down");
        }
        return handled;
    }

	@Override
	public void onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
        float distance = e2.getY() - e1.getY();
		updateReveal(distance);
	}

	@Override
	public boolean onPinchIn() {
		return handleGesture("pref_pinch_in");
	}

	@Override
	public void onScrollEnd(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
        float xy2 = e2.getY() - e1.getY();
        if (gestureActive) {
            // Example with a threshold of 400: a drag past 200 px finishes through beginReveal, a
            // drag from 1 to 200 px animates back to 0, and a zero or upward drag resets the page.
            if (xy2 > this.swipeThreshold / 2f) {
                this.searchPage.beginReveal((int) xy2);
            } else {
                if (xy2>0){
					this.searchPage.animateReveal(xy2, 0);
				}else {
                    this.searchPage.resetState();
				}
            }
            // Runs after every ending of an active reveal, so the next gesture starts disarmed.
            resetGesture();
        }
	}

	@Override
	public boolean onPinchOut() {
		
		return handleGesture("pref_pinch_out");
	}

	@Override
	public boolean onTwoFingerSwipeUp() {
		return handleGesture("pref_two_swipe_up");
	}

	/**
	 * Reads the gesture-to-action JSON map, runs the action mapped to this key and returns true
	 * for any known action, including "no_gesture". An unknown action returns false, so the
	 * detector treats the gesture as not handled.
	 */
	public boolean handleGesture(String swipe) {
        HashMap<String, String> gestures = (HashMap<String, String>) JsonUtils.fromJson(
                LauncherPreference.getInstance().getRecordGesture(),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        String gestureType = gestures.get(swipe);
        switch (gestureType) {
            case "open_search":
                EventTracker.trackEvent("response_gesture", swipe, "response_open_search");
                searchPage.showFromClick();
                break;
            case "app": {
                // App and shortcut targets are a second JSON map, also keyed by gesture, whose
                // values are flattened component names such as "package/class" that
                // unflattenFromString parses back.
                String appInfoStr = LauncherPreference.getInstance().getAppinfoGesture();
                if (appInfoStr != null) {
                    HashMap<String, String> infos = (HashMap<String, String>) JsonUtils.fromJson(
                            appInfoStr,
                            new TypeToken<HashMap<String, String>>() {
                            }.getType());
                    String componentNameStr = infos.get(swipe);
                    if (componentNameStr != null) {
                        ComponentName componentName = ComponentName.unflattenFromString(componentNameStr);
                        AppInfo appInfo = LauncherApp.getInstance().getModel().findAppInfo(componentName);
                        if (appInfo != null) {
                            appInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The launcher's start method reads the item from the view's tag, so a
                            // throwaway View carries the AppInfo.
                            View appInfoView = new View(getContext());
                            appInfoView.setTag(appInfo);
                            launcher.startAppShortcutOrInfoActivity(appInfoView);
                            EventTracker.trackEvent("response_gesture", swipe, "response_app");
                        } else {
                            // Shown when the model has no app for the stored component, for
                            // example after it was uninstalled.
                            Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case "launcher_shortcut": {
                String shortcutInfoStr = LauncherPreference.getInstance().getAppinfoGesture();
                if (shortcutInfoStr != null) {
                    HashMap<String, String> infos = (HashMap<String, String>) JsonUtils.fromJson(
                            shortcutInfoStr,
                            new TypeToken<HashMap<String, String>>() {
                            }.getType());
                    String componentNameStr = infos.get(swipe);
                    if (componentNameStr != null) {
                        ComponentName componentName = ComponentName.unflattenFromString(componentNameStr);
                        // Only the class name of the stored component is used to build the
                        // shortcut.
                        ShortcutInfo shortcutInfo = CreateShortcutActivity.createShortcutInfoForClass(componentName.getClassName(), getContext());
                        View shortcutInfoView = new View(getContext());
                        shortcutInfoView.setTag(shortcutInfo);
                        launcher.onClickAppShortcut(shortcutInfoView);
                        EventTracker.trackEvent("response_gesture", swipe, "response_shortcut");
                    }
                }
                break;
            }
            case "eidt_screens":
                EventTracker.trackEvent("response_gesture", swipe, "response_edit_screens");
                launcher.showOverviewMode(true);
                break;
            case "all_apps":
                launcher.onClickAllAppsButton(null);
                EventTracker.trackEvent("response_gesture", swipe, "response_all_apps");
                break;
            case "open_notification_bar":
                Intent intent = new Intent(getContext(), LauncherNotificationActivity.class);
                launcher.startActivity(intent);
                EventTracker.trackEvent("response_gesture", swipe, "response_open_notification_bar");
                break;
            case "launcher_settings":
                Intent setting = new Intent(getContext(), SettingsActivity.class);
                getContext().startActivity(setting);
                EventTracker.trackEvent("response_gesture", swipe, "response_launcher_settings");
                break;
            case "lock_desktop_group":
                // This action only locks; if the layout is already locked it shows a toast and
                // logs nothing.
                if (LauncherPreference.getInstance().isLayoutLocked()) {
                    Toast.makeText(getContext(), R.string.pre_tools_lock_layout_toast, Toast.LENGTH_SHORT).show();
                } else {
                    LauncherPreference.getInstance().setLayoutLocked(true);
                    EventTracker.trackEvent("response_gesture", swipe, "response_lock_desktop_group");
                }
                break;
            case "boost":
                // Looks for speedup widgets on the workspace. For the first one, it snaps to the
                // widget's page, found from the screenId in the container's tag, and clicks its
                // first child. It does nothing when none is placed.
                ComponentName name = new ComponentName(getContext(), SpeedupWidget.class);
                Workspace workspace = launcher.getWorkspace();
                List<ShortcutContainer> containers = workspace.findWidgetViews(name);
                if (containers != null && !containers.isEmpty()) {
                    if (workspace != null) {
                        ShortcutContainer shortcutContainer = containers.get(0);
                        FolderItemInfo folderItemInfo = (FolderItemInfo) shortcutContainer.getTag();
                        int page = workspace.getPageIndexForScreenId(folderItemInfo.screenId);
                        workspace.snapToPage(page);
                        shortcutContainer.getChildAt(0).callOnClick();
                        EventTracker.trackEvent("response_gesture", swipe, "response_boost");
                    }
                }
                break;
            case "show_hided_apps":
              launcher.showHideApps();
                EventTracker.trackEvent("response_gesture", swipe, "response_show_hided_apps");
                break;
            case "home_screen":
                EventTracker.trackEvent("response_gesture", swipe, "response_home_screen");
                launcher.getWorkspace().moveToDefaultScreen(true);
                break;
            case "open_menu":
                launcher.getLauncherMenu().setMenuVisible(true, true);
                EventTracker.trackEvent("response_gesture", swipe, "response_open_menu");
                break;
            case "change_wallpaper":
                Intent i = new Intent(getContext(), WallpaperOnlineActivity.class);
                getContext().startActivity(i);
                EventTracker.trackEvent("response_gesture", swipe, "response_change_wallpaper");
                break;
            case "no_gesture":
                break;
            default:
                return false;
        }
        return true;
    }

	@Override
	public boolean onTwoFingerSwipeDown() {
		return handleGesture("pref_two_swipe_down");
	}

	@Override
	public boolean onDoubleTap() {
		// allowDoubleTap was set on the last ACTION_DOWN in onInterceptTouchEvent.
		if (!allowDoubleTap) {
			return false;
		}

		return handleGesture("pref_double_tap");
	}

	@Override
	public boolean onGestureEnd() {
		// Always reports the end as unhandled after clearing the reveal state.
		resetGesture();
		return false;
	}

    public void onLongPress() {
        // Runs the mapped action, then clears the long-click flag so shouldIgnoreGesture does not
        // block the next gesture.
        handleGesture("pref_long_press");
        launcher.setIsOnLongClick(false);
    }

    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The search page must be a child with id search_page; the threshold is read once here.
		searchPage = (SearchPage) findViewById(R.id.search_page);
		swipeThreshold = searchPage.getSearchPageDefaultTransY();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept sees events only until this view claims the stream; later events go to
		// onTouchEvent, so this reset does not cut off a reveal already under way.
		gestureActive = false;

		if (shouldIgnoreGesture()) {
			return false;
		}

		View touchView = findViewAt(ev.getX(), ev.getY());

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			allowDoubleTap = true;
			// On down or move over a shortcut container whose tag is a folder, the events are left
			// to the folder.
			if ((touchView != null) && (touchView instanceof ShortcutContainer)) {
				ItemInfo info = (ItemInfo) touchView.getTag();
				if (info instanceof FolderItemInfo) {
					return false;
				}
			} else if ((touchView != null)
					&& (touchView instanceof BubbleTextView)) {
				allowDoubleTap = false;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if ((touchView != null) && (touchView instanceof ShortcutContainer)) {
				ItemInfo info = (ItemInfo) touchView.getTag();
				if (info instanceof FolderItemInfo) {
					return false;
				}
			}
		}

    	// Whether this view claims the stream depends only on the detector's answer.
    	boolean consumed = gestureDetector.onTouchEvent(ev);

        return consumed;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        // After interception the rest of the stream goes through the detector's after-intercept
        // path; returning true keeps the events coming here.
        gestureDetector.onTouchEventAfter(ev);

        return true;
	}

    public void setTouchEnable(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
