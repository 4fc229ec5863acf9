package com.zenrinor.launcher;

import android.content.Context;

import com.zenrinor.launcher.allapps.AllAppsContainerView;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.ThemeManager;

/**
 * What the whole process shares: the running launcher (when there is one), the model, the icon
 * cache, the theme manager, the device profile, the name of the shared preferences file, and the
 * state of the app lock.
 */
public class LauncherApp {
    private static final String PREFERENCES_NAME = "com.themelauncher.pokemon.prefs";
    private static LauncherApp sInstance;

    private final Context mContext;
    private Launcher mLauncher;
    private LauncherModel mModel;
    private IconCache mIconCache;
    private DeviceProfile mDeviceProfile;
    private boolean mSpeedingUp;

    // App lock: whether a locked app must ask for the password, whether the password screen is up.
    private boolean mAppLockEnabled = true;
    private boolean mProtectionEnabled = true;
    private boolean mProtectionActive;
    private boolean mAppLockShowing;

    private LauncherApp(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LauncherPreference.init(mContext);
    }

    /**
     * The shared instance; it must have been made once with getInstance(Context) (the Application
     * does so at start).
     */
    public static LauncherApp getInstance() {
        return sInstance;
    }

    public static synchronized LauncherApp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherApp(context);
        }
        return sInstance;
    }

    /**
     * Name of the shared preferences file the launcher's screens keep their small values in.
     */
    public static String getPreferencesName() {
        return PREFERENCES_NAME;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The running launcher activity when there is one, else the application context.
     */
    public Context getActivityContext() {
        return mLauncher != null ? mLauncher : mContext;
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    /**
     * Called by the launcher before it inflates its views (which look it up here), and with null
     * when it is destroyed.
     */
    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        getThemeManager().setLauncher(launcher);
        if (launcher != null) {
            getModel().setCallbacks(launcher);
        }
    }

    void clearLauncher(Launcher launcher) {
        if (mLauncher == launcher) {
            mLauncher = null;
            getModel().setCallbacks(null);
        }
    }

    public synchronized LauncherModel getModel() {
        if (mModel == null) {
            mModel = new LauncherModel(mContext, getIconCache());
        }
        return mModel;
    }

    public synchronized IconCache getIconCache() {
        if (mIconCache == null) {
            mIconCache = new IconCache(mContext);
        }
        return mIconCache;
    }

    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance(mContext);
    }

    synchronized DeviceProfile getDeviceProfile() {
        if (mDeviceProfile == null) {
            mDeviceProfile = new DeviceProfile(mContext);
        }
        return mDeviceProfile;
    }

    synchronized void resetDeviceProfile() {
        mDeviceProfile = null;
    }

    /**
     * Shows the items again with the current icon and label settings.
     */
    public void refresh() {
        getModel().startLoader();
    }

    /**
     * Reads apps, icons and layout again, after the theme or the workspace settings changed.
     */
    public void reloadLauncher() {
        getModel().forceReload();
    }

    /**
     * Puts the music and shake settings back to their defaults. The launcher stores no music or
     * shake setting, so there is nothing to reset.
     */
    public void resetMusicAndShake(boolean reset) {
    }

    /** The launcher's all-apps panel. */
    public AllAppsContainerView getAppDrawer() {
        return mLauncher.getAppsView();
    }

    public void onGridSizeChanged() {
        resetDeviceProfile();
        if (mLauncher != null) {
            mLauncher.resetDeviceProfile();
        }
        getModel().forceReload();
    }

    /**
     * Shows or hides the launcher's search bar as the setting says.
     */
    public void onSearchBarSettingChanged() {
        if (mLauncher != null) {
            mLauncher.getSearchBar().setHidden(!LauncherPreference.getInstance().isSearchBarVisible());
        }
    }

    /**
     * Back to the state of a fresh start: new device profile, nothing busy, app lock armed.
     */
    public void resetState() {
        resetDeviceProfile();
        mSpeedingUp = false;
        mProtectionEnabled = true;
        mProtectionActive = false;
        mAppLockShowing = false;
    }

    /**
     * True while a boost runs; gestures wait until it is done.
     */
    public boolean isBusy() {
        return mSpeedingUp;
    }

    public void setSpeedingUp(boolean speedingUp) {
        mSpeedingUp = speedingUp;
    }

    // ------------------------------------------------------------------------------------------
    // App lock

    /**
     * True when a locked app coming to the front must be covered by the password screen.
     */
    public boolean shouldShowAppLock() {
        return mAppLockEnabled && mProtectionEnabled && !mProtectionActive;
    }

    public boolean isAppLockShowing() {
        return mAppLockShowing;
    }

    public void setAppLockShowing(boolean showing) {
        mAppLockShowing = showing;
    }

    /**
     * Turning the lock on arms it at once.
     */
    public void setAppLockEnabled(boolean enabled) {
        mAppLockEnabled = enabled;
        mProtectionEnabled = enabled;
    }

    /**
     * False after the right password: the unlocked app may be used until the lock is armed again
     * (screen off).
     */
    public void setProtectionEnabled(boolean enabled) {
        mProtectionEnabled = enabled;
    }

    /**
     * True while the password screen is in front; when it leaves, a new one may be shown.
     */
    public void setProtectionActive(boolean active) {
        mProtectionActive = active;
        if (!active) {
            mAppLockShowing = false;
        }
    }

    /**
     * The screen went off: the lock is armed again.
     */
    public void setScreenOff(boolean screenOff) {
        if (screenOff) {
            mProtectionEnabled = true;
        }
    }
}
