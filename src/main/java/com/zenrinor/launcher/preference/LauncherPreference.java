/*
 * Stores launcher settings in a private SharedPreferences file named "LAUNCHER_SETTING", reached
 * through one lazily created instance. Numeric setting ids map to key strings through the static
 * keyNames table. putValue writes a value under the mapped key according to its runtime type and
 * commits it, and the read helpers return fixed defaults while init has not yet supplied the
 * preferences. Many getters cache the stored value in an instance field, with null or -1 marking
 * "not loaded", and some write a DeviceProfile default back on the first read. init(Context) must
 * run before any read or write reaches storage, and a few methods use the default
 * SharedPreferences of a passed Context instead.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.zenrinor.launcher.DeviceProfile;

import java.util.ArrayList;
import java.util.List;

public class LauncherPreference {
    /**
     * Maps numeric setting ids to stored key strings and is filled once in the static block; an id
     * with no entry, such as 41, makes keyName return null.
     */
    public static final SparseArray<String> keyNames;
    /**
     * Set to 0, 1 and 2 in the static block. Class initialization finishes before getInstance can
     * run the constructor, so the instance field mode always starts at 0.
     */
    private static int modeOne;
    private static int modeTwo;
    private static int modeZero;
    private static LauncherPreference instance;
    /**
     * Static and shared by every caller. It stays null until init runs; while it is null the read
     * helpers return their defaults and putValue writes nothing.
     */
    private static SharedPreferences preferences;
    private List<PreferenceListener> listeners;
    /**
     * Each cache field below starts as "not loaded" (null for Boolean, -1 or -1.0f for numbers,
     * set in the constructor). Getters fill it from storage, and setters update it together with
     * the stored value.
     */
    private Point grid;
    private int hotseat;
    private int defaultHomeScreen;
    private Boolean appLockFlag;
    private int iconSize;
    private float iconSizeScale;
    private Boolean textVisible;
    private Boolean hotseatTextVisible;
    private Boolean searchBarVisible;
    private int folderGridNum;
    private Boolean layoutLocked;
    private float textSize;
    private float textSizeScale;
    private int textColor;
    private int fontType;
    private Boolean showTextShadow;
    private int mode;
    private Boolean initFlag;
    private Boolean abcNews;

    private Boolean showShareCheck;
    private Boolean autoChangeWallpaper;
    private Boolean autoChangeWallpaperWifiOnly;
    private Boolean weatherAnim;
    private Boolean themeLoading;

    /**
     * Private so that getInstance is the only way to build an instance; the constructor reads
     * nothing from storage.
     */
    private LauncherPreference() {
        this.listeners = new ArrayList();
        this.grid = null;
        this.hotseat = -1;
        this.defaultHomeScreen = -1;
        this.appLockFlag = null;
        this.iconSize = -1;
        this.iconSizeScale = -1.0f;
        this.textVisible = null;
        this.hotseatTextVisible = null;
        this.searchBarVisible = null;
        this.folderGridNum = -1;
        this.layoutLocked = null;
        this.textSize = -1.0f;
        this.textSizeScale = -1.0f;
        this.textColor = -1;
        this.fontType = -1;
        this.showTextShadow = null;
        this.mode = modeZero;
        this.initFlag = null;
        this.abcNews = null;
        this.showShareCheck = null;
        this.autoChangeWallpaper = null;
        this.autoChangeWallpaperWifiOnly = null;
        this.weatherAnim = null;
        this.themeLoading = null;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LauncherPreference getInstance() {
        if (instance == null) {
            instance = new LauncherPreference();
        }
        return instance;
    }

    private void putValue(int resId, Object value) {
        putValue(resId, value, true);
    }

    /**
     * Picks the editor method from the runtime type of value and commits in every case; a null
     * value or an unlisted type writes nothing but still commits. When notify is true it logs the
     * key through logUnhandledChange. If init has not run, nothing is written, although callers
     * may already have updated their cache field.
     */
    private void putValue(int resId, Object value, boolean notify) {
        if (preferences != null) {
            Editor editor = preferences.edit();
            if (value instanceof Integer) {
                editor.putInt(keyName(resId), ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(keyName(resId), ((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                editor.putFloat(keyName(resId), ((Float) value).floatValue());
            } else if (value instanceof String) {
                editor.putString(keyName(resId), (String) value);
            } else if (value instanceof Point) {
                Point point = (Point) value;
                editor.putInt(keyName(resId) + "_X", point.x);
                editor.putInt(keyName(resId) + "_Y", point.y);
            } else if (value instanceof Long) {
                editor.putLong(keyName(resId), ((Long) value).longValue());
            }
            // commit writes synchronously, so a read made right after this call sees the new
            // value.
            editor.commit();
            if (notify) {
                logUnhandledChange(resId);
            }
        }
    }

    /**
     * Replaces preferences on every call; a repeated call only logs a warning and then switches to
     * the file of the new context.
     */
    public static void init(Context context) {
        if (preferences != null) {
            Log.w("LauncherPreference", "setApplicationContext called twice! new=" + context);
        }
        preferences = context.getSharedPreferences("LAUNCHER_SETTING", Context.MODE_PRIVATE);
    }

    private boolean readBoolean(int resId, boolean defaultValue) {
        if (preferences != null) {
            return preferences.getBoolean(keyName(resId), defaultValue);
        }
        return defaultValue;
    }

    /**
     * Logs at error level with the key name of the id; putValue calls it for writes made with
     * notify set to true.
     */
    private void logUnhandledChange(int resId) {
        Log.e(getClass().getSimpleName(), "Preference change not handled: " + keyName(resId));
    }

    /**
     * A missing coordinate comes back as -1, so (-1, -1) means no grid is stored; getGrid relies
     * on this.
     */
    private Point readPoint(int resId) {
        int x = -1;
        int y = -1;
        if (preferences != null) {
            x = preferences.getInt(keyName(resId) + "_X", -1);
            y = preferences.getInt(keyName(resId) + "_Y", -1);
        }
        return new Point(x, y);
    }

    /**
     * The -1 default equals the int cache marker, so getters such as getFontType and getTextColor
     * read storage again on every call while nothing is stored.
     */
    private int readInt(int resId) {
        if (preferences != null) {
            return preferences.getInt(keyName(resId), -1);
        }
        return -1;
    }

    /**
     * The default is 1.0f, not the -1.0f marker, so the scale getters cache 1.0f after the first
     * read of an empty store. getTextSize treats 1.0f as "missing".
     */
    private float readFloat(int resId) {
        if (preferences != null) {
            return preferences.getFloat(keyName(resId), 1.0f);
        }
        return 1.0f;
    }

    private String readString(int resId) {
        if (preferences != null) {
            return preferences.getString(keyName(resId), null);
        }
        return null;
    }

    /**
     * Reads storage once, defaults to true and then serves the cached value; setWeatherAnim keeps
     * the cache in step.
     */
    public boolean isWeatherAnim() {
        if (this.weatherAnim == null) {
            this.weatherAnim = Boolean.valueOf(readBoolean(46, true));
        }
        return this.weatherAnim.booleanValue();
    }

    public boolean isAbcNews() {
        if (this.abcNews == null) {
            this.abcNews = Boolean.valueOf(readBoolean(35, true));
        }
        return this.abcNews.booleanValue();
    }

    public boolean isShowShareCheck() {
        if (this.showShareCheck == null) {
            this.showShareCheck = Boolean.valueOf(readBoolean(37, true));
        }
        return this.showShareCheck.booleanValue();
    }

    /**
     * Not cached; returns 0 when nothing is stored or before init.
     */
    public long getHotPotUpdateTime() {
        long result = 0;
        if (preferences != null) {
            result = preferences.getLong(keyName(45), 0);
        }
        return result;
    }

    public boolean isAutoChangeWallpaper() {
        if (this.autoChangeWallpaper == null) {
            this.autoChangeWallpaper = Boolean.valueOf(readBoolean(39, false));
        }
        return this.autoChangeWallpaper.booleanValue();
    }

    public boolean isAutoChangeWallpaperWifiOnly() {
        if (this.autoChangeWallpaperWifiOnly == null) {
            this.autoChangeWallpaperWifiOnly = Boolean.valueOf(readBoolean(40, true));
        }
        return this.autoChangeWallpaperWifiOnly.booleanValue();
    }

    public void setAutoChangeWallpaperLastTime(long time) {
        putValue(42, Long.valueOf(time));
    }

    /**
     * Uses preferences directly, so init must have run first; returns 0 when nothing is stored.
     */
    public long getAutoChangeWallpaperLastTime() {
        return preferences.getLong(keyName(42), 0);
    }

    /**
     * Reads preferences directly the first time, so init must have run. The result is cached, and
     * setThemeLoading keeps that cache current.
     */
    public boolean isThemeLoading() {
        if (this.themeLoading == null) {
            this.themeLoading = Boolean.valueOf(preferences.getBoolean(keyName(49), false));
        }
        return this.themeLoading.booleanValue();
    }

    /**
     * Not cached, so every call reads storage.
     */
    public boolean isWallpaperOnlineCreated() {
        return preferences.getBoolean(keyName(50), false);
    }

    public boolean isThemeOnlineCreated() {
        return preferences.getBoolean(keyName(51), false);
    }

    /**
     * Returns null when no password is stored or before init.
     */
    public String getHideAppPassword() {
        return readString(12);
    }

    public String getAppLockPassword() {
        return readString(14);
    }

    public boolean isHideAppPasswordSwitch() {
        return readBoolean(13, false);
    }

    public boolean isAppLockPasswordSwitch() {
        return readBoolean(15, false);
    }

    public boolean isAllAppsTop() {
        return readBoolean(47, false);
    }

    /**
     * Returns -1 when no index has been stored.
     */
    public int getSecurityQuestionIndex() {
        return readInt(16);
    }

    public String getSecurityQuestionAnswer() {
        return readString(17);
    }

    public boolean isAppLockManagerDialog() {
        return readBoolean(18, true);
    }

    public boolean isAppLockSetPasswordDialog() {
        return readBoolean(19, true);
    }

    public boolean isWallpaperInitialized() {
        return readBoolean(22, false);
    }

    public String getFontChecked() {
        return readString(23);
    }

    public boolean isFirstOnClickShare() {
        return readBoolean(36, false);
    }

    public void setThemeLoading(boolean isThemeLoading) {
        this.themeLoading = Boolean.valueOf(isThemeLoading);
        putValue(49, Boolean.valueOf(isThemeLoading));
    }

    public void setWallpaperOnlineCreated(boolean created) {
        putValue(50, Boolean.valueOf(created));
    }

    public void setThemeOnlineCreated(boolean created) {
        putValue(51, Boolean.valueOf(created));
    }

    /**
     * Builds a snapshot from the getters, and each getter may load its value from storage first.
     * iconVisible takes the hotseat text visibility. With an empty store the snapshot holds scales
     * of 1.0f, color -1, font -1 and true for the booleans.
     */
    public IconLayoutSetting getIconLayoutSetting() {
        IconLayoutSetting layoutSetting = new IconLayoutSetting();
        layoutSetting.iconSizeScale = getIconSizeScale();
        layoutSetting.iconTextSizeScale = getTextSizeScale();
        layoutSetting.iconTextVisible = isTextVisible();
        layoutSetting.iconTextColor = getTextColor();
        layoutSetting.showIconTextShadow = isShowTextShadow();
        layoutSetting.textFontType = getFontType();
        layoutSetting.iconVisible = isHotseatTextVisible();
        return layoutSetting;
    }

    /**
     * Returns null for any id that is absent from keyNames.
     */
    public String keyName(int resId) {
        return keyNames.get(resId);
    }

    /**
     * Writes only when the value differs from the cache, with notify false so nothing is logged.
     * If the cache is still -1.0f, any other value counts as a change.
     */
    public void setIconSizeScale(float iconSizeScale) {
        if (iconSizeScale != this.iconSizeScale) {
            this.iconSizeScale = iconSizeScale;
            putValue(7, Float.valueOf(iconSizeScale), false);
        }
    }

    /**
     * Compares against the cached size, so an unloaded cache (-1.0f) lets any other value through.
     * notify decides whether the write is logged.
     */
    public void setTextSize(float textSize, boolean notify) {
        if (textSize != this.textSize) {
            this.textSize = textSize;
            putValue(3, Float.valueOf(textSize), notify);
        }
    }

    /**
     * Writes and logs only on a change. applyChanges is passed to putValue as its notify flag.
     */
    public void setDefaultHomeScreen(int mDefaultPage, boolean applyChanges) {
        if (this.defaultHomeScreen != mDefaultPage) {
            this.defaultHomeScreen = mDefaultPage;
            putValue(11, Integer.valueOf(mDefaultPage), applyChanges);
            Log.d("LauncherPreference", "setDefaultHomeScreen=" + this.defaultHomeScreen);
        }
    }

    public void setLastAdUpdateTime(long time) {
        putValue(52, Long.valueOf(time));
    }

    public void setGrid(Point grid) {
        setGrid(grid, true);
    }

    /**
     * A null grid is ignored. The write happens only when a coordinate differs, and the cache
     * keeps the caller's Point object itself, while getGrid hands out copies.
     */
    public void setGrid(Point grid, boolean applyChanges) {
        if (grid != null && (this.grid == null || this.grid.x != grid.x || this.grid.y != grid.y)) {
            this.grid = grid;
            putValue(0, grid, applyChanges);
        }
    }

    /**
     * Writes before updating the cache. A null argument writes nothing but becomes the cache, so
     * the next isAbcNews call reads storage again.
     */
    public void setAbcNews(Boolean isAbcNews) {
        putValue(35, isAbcNews);
        this.abcNews = isAbcNews;
    }

    public void setRecordAppInfo(String recordAppInfo) {
        putValue(26, recordAppInfo);
    }

    /**
     * Uses the raw key as given, bypassing keyNames, the caches and logging.
     */
    public void putIntKey(String key, int value) {
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void putLongKey(String key, long value) {
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * A null cache counts as a change, so the first call always writes even if storage already
     * holds the same value.
     */
    public void setTextVisible(boolean isEnabled) {
        if (this.textVisible == null || isEnabled != this.textVisible.booleanValue()) {
            this.textVisible = Boolean.valueOf(isEnabled);
            putValue(2, Boolean.valueOf(isEnabled));
        }
    }

    /**
     * Reads the context's default SharedPreferences, not the LAUNCHER_SETTING file. The value is
     * stored as a string, defaults to "0" and is parsed with Integer.parseInt, which throws
     * NumberFormatException for a non-numeric string.
     */
    public int getPendingTransition(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_pending_transition_key", String.valueOf(0)));
    }

    /**
     * maxCount is used only in the log line but must be non-null. The value is loaded once and
     * cached.
     */
    public int getHotseat(Point maxCount) {
        if (this.hotseat == -1) {
            this.hotseat = readInt(10);
            if (this.hotseat == -1) {
                // Example: with an empty store readInt gives -1, so setHotseat caches and persists
                // DeviceProfile.defaultHotseatCount with notify true. setHotseat's log line also
                // calls getGrid, which may store a default grid as well.
                setHotseat(DeviceProfile.defaultHotseatCount, true);
            }
        }
        Log.d("LauncherPreference", "getHotseat=" + this.hotseat + "/" + maxCount.x);
        return this.hotseat;
    }

    /**
     * Loads once. A negative coordinate on either axis triggers the default, and the method
     * returns a copy so callers cannot change the cache.
     */
    public Point getGrid() {
        if (this.grid == null) {
            this.grid = readPoint(0);
            if (this.grid.x < 0 || this.grid.y < 0) {
                // setGrid compares the default with the (-1, -1)-style point just read and
                // persists it unless the two match; it then becomes the cache.
                setGrid(new Point(DeviceProfile.defaultColumns, DeviceProfile.defaultRows));
            }
        }
        Log.d("LauncherPreference", "getGrid: x--->" + this.grid.x + "  y--->" + this.grid.y);
        return new Point(this.grid);
    }

    public void setTextSizeScale(float textSizeScale) {
        if (textSizeScale != this.textSizeScale) {
            this.textSizeScale = textSizeScale;
            putValue(8, Float.valueOf(textSizeScale), false);
        }
    }

    public void setIconSize(int size) {
        setIconSize(size, true);
    }

    /**
     * The log line calls getGrid, so the first call here may load the grid or store a default
     * grid.
     */
    public void setHotseat(int hotseat, boolean applyChanges) {
        if (this.hotseat != hotseat) {
            this.hotseat = hotseat;
            putValue(10, Integer.valueOf(hotseat), applyChanges);
            Log.d("LauncherPreference", "setHotseat=" + this.hotseat + "/" + getGrid().x);
        }
    }

    public void setHotPotUpdateTime(long time) {
        putValue(45, Long.valueOf(time));
    }

    public void setWeatherAnim(Boolean weatherAnim) {
        putValue(46, weatherAnim);
        this.weatherAnim = weatherAnim;
    }

    public void setRecordGesture(String recordGesture) {
        putValue(30, recordGesture);
    }

    public void setHotseatTextVisible(boolean isEnabledForHotseat) {
        if (this.hotseatTextVisible == null || isEnabledForHotseat != this.hotseatTextVisible.booleanValue()) {
            this.hotseatTextVisible = Boolean.valueOf(isEnabledForHotseat);
            putValue(20, Boolean.valueOf(isEnabledForHotseat));
        }
    }

    /**
     * Checks for < 0 rather than == -1, so any negative stored value is also replaced by
     * DeviceProfile.defaultPageIndex, which is then persisted.
     */
    public int getDefaultHomeScreen() {
        if (this.defaultHomeScreen < 0) {
            this.defaultHomeScreen = readInt(11);
            if (this.defaultHomeScreen < 0) {
                setDefaultHomeScreen(DeviceProfile.defaultPageIndex, true);
            }
        }
        Log.d("LauncherPreference", "getDefaultHomeScreen=" + this.defaultHomeScreen);
        return this.defaultHomeScreen;
    }

    public void setTextSizeFromPoint(float textSize) {
        setTextSize(textSize, true);
    }

    /**
     * Writes only on a change, with notify true so the write is logged.
     */
    public void setFontType(int fontType) {
        if (fontType != this.fontType) {
            this.fontType = fontType;
            putValue(9, Integer.valueOf(fontType));
        }
    }

    public void setIconSize(int size, boolean applyChanges) {
        if (size != this.iconSize) {
            this.iconSize = size;
            putValue(1, Integer.valueOf(size), applyChanges);
        }
    }

    public void setShowShareCheck(Boolean isShowShareCheck) {
        Log.d("mFavoriteShareLayout", "setShowShareCheck: " + isShowShareCheck);
        putValue(37, isShowShareCheck);
        this.showShareCheck = isShowShareCheck;
    }

    public void setAppinfoGesture(String appinfoGesture) {
        putValue(31, appinfoGesture);
    }

    public void setSearchBarVisible(boolean isSearchBarVisible) {
        if (this.searchBarVisible == null || isSearchBarVisible != this.searchBarVisible.booleanValue()) {
            this.searchBarVisible = Boolean.valueOf(isSearchBarVisible);
            putValue(21, Boolean.valueOf(isSearchBarVisible));
        }
    }

    public boolean isStatusBarShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_status_bar", true);
    }

    public long getLastAdUpdateTime() {
        return preferences == null ? 0 : preferences.getLong(keyNames.get(52), 0);
    }

    public void setWallpaperSize(int wallpaperSize) {
        putValue(43, Integer.valueOf(wallpaperSize));
    }

    /**
     * Has no change check: every call caches the value and writes it.
     */
    public void setFolderGridNum(int num, boolean applyChanges) {
        this.folderGridNum = num;
        putValue(25, Integer.valueOf(num), applyChanges);
    }

    public void resetPendingTransition(Context context) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("pref_pending_transition_key", String.valueOf(0));
        editor.commit();
    }

    public void setAutoChangeWallpaper(Boolean autoChangeWallpaper) {
        this.autoChangeWallpaper = autoChangeWallpaper;
        putValue(39, autoChangeWallpaper);
    }

    public void setHideAppPassword(String word) {
        putValue(12, word);
    }

    /**
     * Loads the persisted value through isLayoutLocked first, so the comparison runs against
     * stored state instead of an unloaded null. It writes only when the value differs.
     */
    public void setLayoutLocked(boolean isLocked) {
        this.layoutLocked = Boolean.valueOf(isLayoutLocked());
        if (isLocked != this.layoutLocked.booleanValue()) {
            this.layoutLocked = Boolean.valueOf(isLocked);
            putValue(24, Boolean.valueOf(isLocked));
        }
    }

    /**
     * The first call with an empty store caches 1.0f from readFloat; nothing is written back.
     */
    public float getIconSizeScale() {
        if (this.iconSizeScale == -1.0f) {
            this.iconSizeScale = readFloat(7);
        }
        return this.iconSizeScale;
    }

    public void setThemeSize(int themeSize) {
        putValue(44, Integer.valueOf(themeSize));
    }

    public void setTextColor(int textColor, boolean applyChanges) {
        if (textColor != this.textColor) {
            this.textColor = textColor;
            putValue(4, Integer.valueOf(textColor), applyChanges);
        }
    }

    public void showStatusBar(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_show_status_bar", true).commit();
    }

    public void setAutoChangeWallpaperWifiOnly(Boolean AutoWallpaperWifiOnly) {
        this.autoChangeWallpaperWifiOnly = AutoWallpaperWifiOnly;
        putValue(40, AutoWallpaperWifiOnly);
    }

    public void setAppLockPassword(String word) {
        putValue(14, word);
    }

    public void setShowTextShadow(boolean isShowTextShadow) {
        if (this.showTextShadow == null || isShowTextShadow != this.showTextShadow.booleanValue()) {
            this.showTextShadow = Boolean.valueOf(isShowTextShadow);
            putValue(6, Boolean.valueOf(isShowTextShadow));
        }
    }

    public float getTextSizeScale() {
        if (this.textSizeScale == -1.0f) {
            this.textSizeScale = readFloat(8);
        }
        return this.textSizeScale;
    }

    /**
     * Uses the same change check as setTextColor but always passes true, so the write is logged.
     */
    public void applyTextColor(int textColor) {
        if (textColor != this.textColor) {
            setTextColor(textColor, true);
        }
    }

    public void setSecurityQuestionAnswer(String word) {
        putValue(17, word);
    }

    public void setRateUsDone(boolean rateDone) {
        putValue(28, Boolean.valueOf(rateDone));
    }

    /**
     * With nothing stored, DeviceProfile.baseSize is truncated to int by the cast, then cached and
     * persisted with notify true.
     */
    public int getIconSize() {
        if (this.iconSize == -1) {
            this.iconSize = readInt(1);
            if (this.iconSize == -1) {
                setIconSize((int) DeviceProfile.baseSize);
            }
        }
        return this.iconSize;
    }

    public void setLastVersionCode(int lastVersionCode) {
        putValue(29, Integer.valueOf(lastVersionCode));
    }

    public void setFontChecked(String fontChecked) {
        putValue(23, fontChecked);
    }

    public void setAllAppsModel(boolean isAllAppsModel) {
        putValue(32, Boolean.valueOf(isAllAppsModel));
    }

    /**
     * Returns -1 when the key is missing or before init.
     */
    public int readIntKey(String key) {
        if (preferences != null) {
            return preferences.getInt(key, -1);
        }
        return -1;
    }

    public boolean isTextVisible() {
        if (this.textVisible == null) {
            this.textVisible = Boolean.valueOf(readBoolean(2, true));
        }
        return this.textVisible.booleanValue();
    }

    public void setAddDesktopShortcutAlt(boolean addDesktopShortcutAlt) {
        putValue(33, Boolean.valueOf(addDesktopShortcutAlt));
    }

    public void setSecurityQuestionIndex(int index) {
        putValue(16, Integer.valueOf(index));
    }

    /**
     * Returns 0 when the key is missing or before init.
     */
    public long readLongKey(String key) {
        if (preferences != null) {
            return preferences.getLong(key, 0);
        }
        return 0;
    }

    public boolean isHotseatTextVisible() {
        if (this.hotseatTextVisible == null) {
            this.hotseatTextVisible = Boolean.valueOf(readBoolean(20, true));
        }
        return this.hotseatTextVisible.booleanValue();
    }

    public void setAddDesktopShortcut(boolean addDesktopShortcut) {
        putValue(34, Boolean.valueOf(addDesktopShortcut));
    }

    public boolean isSearchBarVisible() {
        if (this.searchBarVisible == null) {
            this.searchBarVisible = Boolean.valueOf(readBoolean(21, true));
        }
        return this.searchBarVisible.booleanValue();
    }

    public void setWallpaperBlur(boolean isWallpaperBlur) {
        putValue(38, Boolean.valueOf(isWallpaperBlur));
    }

    public boolean isLayoutLocked() {
        if (this.layoutLocked == null) {
            this.layoutLocked = Boolean.valueOf(readBoolean(24, false));
        }
        return this.layoutLocked.booleanValue();
    }

    /**
     * With nothing stored, DeviceProfile.minColumns is cached and persisted through
     * setFolderGridNum.
     */
    public int getFolderGridNum() {
        if (this.folderGridNum == -1) {
            this.folderGridNum = readInt(25);
            if (this.folderGridNum == -1) {
                setFolderGridNum(DeviceProfile.minColumns, true);
            }
        }
        return this.folderGridNum;
    }

    /**
     * No default is written, so an empty store leaves this at -1 and storage is read on every
     * call.
     */
    public int getFontType() {
        if (this.fontType == -1) {
            this.fontType = readInt(9);
        }
        return this.fontType;
    }

    public int getWallpaperSize() {
        return readInt(43);
    }

    public void setHideAppPasswordSwitch(boolean flag) {
        putValue(13, Boolean.valueOf(flag));
    }

    public int getThemeSize() {
        return readInt(44);
    }

    public void setAppLockPasswordSwitch(boolean flag) {
        putValue(15, Boolean.valueOf(flag));
    }

    public String getRecordAppInfo() {
        return readString(26);
    }

    public void setAllAppsTop(boolean flag) {
        putValue(47, Boolean.valueOf(flag));
    }

    public String getRecordGesture() {
        return readString(30);
    }

    public void setAppLockManagerDialog(boolean flag) {
        putValue(18, Boolean.valueOf(flag));
    }

    public String getAppinfoGesture() {
        return readString(31);
    }

    public void setAppLockSetPasswordDialog(boolean flag) {
        putValue(19, Boolean.valueOf(flag));
    }

    /**
     * readFloat returns 1.0f for a missing key, so 1.0f marks "absent". Example: with an empty
     * store the read gives 1.0f, and setTextSizeFromPoint caches and writes
     * DeviceProfile.textSize. A value of exactly 1.0f that really is stored is replaced in the
     * same way.
     */
    public float getTextSize() {
        if (this.textSize == -1.0f) {
            this.textSize = readFloat(3);
            if (this.textSize == 1.0f) {
                setTextSizeFromPoint(DeviceProfile.textSize);
            }
        }
        return this.textSize;
    }

    public void setWallpaperInitialized(boolean isWallpaperInitialized) {
        putValue(22, Boolean.valueOf(isWallpaperInitialized));
    }

    /**
     * Like getFontType, this writes no default, so an empty store returns -1 and storage is
     * re-read on each call.
     */
    public int getTextColor() {
        if (this.textColor == -1) {
            this.textColor = readInt(4);
        }
        return this.textColor;
    }

    public void setFirstOnClickShare(boolean isOnClick) {
        putValue(36, Boolean.valueOf(isOnClick));
    }

    public boolean isShowTextShadow() {
        if (this.showTextShadow == null) {
            this.showTextShadow = Boolean.valueOf(readBoolean(6, true));
        }
        return this.showTextShadow.booleanValue();
    }

    public boolean isRateUsDone() {
        return readBoolean(28, false);
    }

    public int getLastVersionCode() {
        return readInt(29);
    }

    /**
     * Not cached; defaults to true when nothing is stored.
     */
    public boolean isAllAppsModel() {
        return readBoolean(32, true);
    }

    public boolean isAddDesktopShortcut() {
        return readBoolean(34, false);
    }

    public boolean isWallpaperBlur() {
        return readBoolean(38, false);
    }

    static {
        // Starts with a capacity of 50 entries. SparseArray.append falls back to an ordinary
        // insert when a key is not larger than the last one, so the ids need not be added in
        // order.
        keyNames = new SparseArray(50);
        keyNames.append(0, "LAUNCHER_SETTING_GRID");
        keyNames.append(1, "LAUNCHER_SETTING_ICON_SIZE");
        keyNames.append(2, "LAUNCHER_SETTING_TEXT_VISIBLE");
        keyNames.append(3, "LAUNCHER_SETTING_TEXT_SIZE");
        keyNames.append(4, "LAUNCHER_SETTING_TEXT_COLOR");
        keyNames.append(5, "LAUNCHER_SETTING_TEXT_SINGLE_LINE");
        keyNames.append(6, "LAUNCHER_SETTING_TEXT_SHOW_SHADOW");
        keyNames.append(7, "LAUNCHER_SETTING_ICON_SIZE_SCALE");
        keyNames.append(8, "LAUNCHER_SETTING_TEXT_SIZE_SCALE");
        keyNames.append(9, "LAUNCHER_SETTING_TEXT_FONT_TYPE");
        keyNames.append(10, "LAUNCHER_SETTING_HOTSEAT_MAX_NUM");
        keyNames.append(11, "LAUNCHER_SETTING_DEFAULT_HOME_SCREEN");
        keyNames.append(12, "HIDE_APP_PASSWORD");
        keyNames.append(13, "HIDE_APP_PASSWORD_SWITCH");
        keyNames.append(14, "APP_LOCK_PASSWORD");
        keyNames.append(15, "APP_LOCK_PASSWORD_SWITCH");
        keyNames.append(16, "APP_LOCK_SECURITY_QUESTION_INDEX");
        keyNames.append(17, "APP_LOCK_SECURITY_QUESTION_ANSWER");
        keyNames.append(18, "APP_LOCK_MANAGER_ACTIVITY_SHOULD_SHOW_DIALOG");
        keyNames.append(19, "APP_LOCK_SET_PASSWORD_ACTIVITY_SHOULD_SHOW_DIALOG");
        keyNames.append(22, "HAS_INIT_THEMES_WALLPAPER");
        keyNames.append(20, "LAUNCHER_SETTING_HOTSEAT_TEXT_VISIBLE");
        keyNames.append(21, "LAUNCHER_SETTING_SEARCHBAR_VISIBLE");
        keyNames.append(26, "record_appinfo");
        keyNames.append(30, "record_gesture");
        keyNames.append(31, "APPINFO_GESTURE");
        keyNames.append(32, "ALL_APPS_MODEL");
        keyNames.append(24, "LAUNCHER_SETTING_LAUNCHER_LAYOUT_LOCKED");
        keyNames.append(25, "LAUNCHER_SETTING_LAUNCHER_CHOOSE_FOLDER_GRID_NUM");
        keyNames.append(23, "FONT_CHECKED_STRING");
        keyNames.append(27, "RATE_US_SHOW_DIALOG_BY_SET_DEFAULT");
        keyNames.append(28, "RATE_US_RATE_DONE");
        keyNames.append(29, "LAST_VERSION_CODE");
        keyNames.append(34, "ADD_DESKTOP_SHORTCUT");
        keyNames.append(33, "ADD_DESKTOP_SHORTCUT");
        keyNames.append(35, "ABC_NEWS");
        keyNames.append(36, "FIRST_ONCLICK_SHARE");
        keyNames.append(37, "SHOW_SHARE_CHECK");
        keyNames.append(45, "UPDATE_HOT_POT_TIME");
        keyNames.append(38, "wallpaper_blur");
        keyNames.append(43, "wallpaper_size");
        keyNames.append(39, "AUTO_CHANGE_WALLPAPER");
        keyNames.append(40, "AUTO_CHANGE_WALLPAPER_ONLY_WIFI");
        keyNames.append(42, "AUTO_CHANGE_WALLPAPER_LAST_TIME");
        keyNames.append(44, "theme_size");
        keyNames.append(46, "WEATHER_ANIM_OPEN");
        keyNames.append(47, "allapps_top");
        keyNames.append(48, "tools_folder_id");
        keyNames.append(49, "is_theme_loading");
        keyNames.append(50, "wallpaper_on_line_has_created");
        keyNames.append(51, "theme_on_line_has_created");
        keyNames.append(52, "last_ad_update_time");
        // Sets the mode constants before any instance can exist.
        modeZero = 0;
        modeOne = 1;
        modeTwo = 2;
    }

    /**
     * Callback that receives a setting id and returns a boolean; the listeners field holds objects
     * of this type.
     */
    public interface PreferenceListener {
        boolean onPreferenceChanged(int i);
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing
     * LauncherPreference. Its field defaults equal what the getters return for an empty store.
     */
    class IconLayoutSetting implements Cloneable {
        public boolean iconTextVisible = true;
        public boolean iconVisible = true;
        public float iconTextSizeScale = 1.0f;
        public float iconSizeScale = 1.0f;
        public int iconTextColor = -1;
        public boolean showIconTextShadow = true;
        public int textFontType = -1;

        IconLayoutSetting() {
        }

        /**
         * Object.clone makes a field-by-field copy, which is complete here because every field is
         * primitive.
         */
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Equal only when all seven fields match; the floats are compared with ==.
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof IconLayoutSetting)) {
                return false;
            }
            IconLayoutSetting layoutSetting = (IconLayoutSetting) obj;
            if (this.iconTextSizeScale == layoutSetting.iconTextSizeScale && this.iconSizeScale == layoutSetting.iconSizeScale && this.iconTextVisible == layoutSetting.iconTextVisible && this.iconVisible == layoutSetting.iconVisible && this.iconTextColor == layoutSetting.iconTextColor && this.showIconTextShadow == layoutSetting.showIconTextShadow && this.textFontType == layoutSetting.textFontType) {
                return true;
            }
            return false;
        }

        /**
         * Debug text listing the fields by name.
         */
        public String toString() {
            return "IconlayoutSetting:[ iconTextSizeScale:" + this.iconTextSizeScale + " iconSizeScale:" + this.iconSizeScale + " iconTextVisible:" + this.iconTextVisible + " iconTextColor:" + this.iconTextColor + " showIconTextShadow:" + this.showIconTextShadow + " textFontType:" + this.textFontType + "]";
        }
    }
}
