/*
 * Counts wrong password entries in shared preferences and turns them into a timed lock.
 * recordPasswordError opens a two-minute window at the first error, and the fifth error inside it
 * stores a threshold time. getLockState reports locked for one minute after that time, and
 * getRemainingLockTime gives what is left. init must run before any other call, because the
 * preferences and their editor are only obtained there.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrinor.launcher.LauncherApp;

public class PasswordErrorLimiter {

    /**
     * These are the window, the lock length and the error limit: 120000 ms, 60000 ms and 5 errors.
     */
    private static int errorWindowMillis = 2*60*1000;
    private static int lockDurationMillis = 1*60*1000;
    private static int maxErrorCount = 5;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private static PasswordErrorLimiter instance;

    public static  PasswordErrorLimiter getInstance() {
        if (instance == null) {
            instance = new PasswordErrorLimiter();
        }

        return instance;
    }

    public void setErrorNum(int num) {
        prefsEditor.putInt("password_error_num", num).commit();
    }

    public void setErrorStartTime(long start_time) {
        prefsEditor.putLong("password_error_start_time", start_time).commit();
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public long getErrorStartTime() {
        return prefs.getLong("password_error_start_time", 0);
    }

    public void setThresholdTime(long threshold_time) {
        prefsEditor.putLong("password_error_threshold_time", threshold_time).commit();
    }

    public int getErrorNum() {
        return prefs.getInt("password_error_num", 0);
    }

    public long getThresholdTime() {
        return prefs.getLong("password_error_threshold_time", 0);
    }

    /**
     * Returns true when this error starts or renews the lock. While a threshold time is stored,
     * each error is counted and restarts the lock from now. Otherwise, an error with no window or
     * an expired window opens a new window with a count of 1. Inside the window the count rises:
     * errors at T, T+10 s, T+20 s, T+30 s and T+40 s reach 5 and set the threshold to T+40 s.
     */
    public boolean recordPasswordError() {
        long current_time = System.currentTimeMillis();
        if (getThresholdTime() != 0) {
            setErrorNum(getErrorNum() + 1);
            setThresholdTime(current_time);
            return true;
        } else {
            if (getErrorStartTime() == 0) {
                setErrorStartTime(current_time);
                setErrorNum(1);
                return false;
            } else if(current_time - getErrorStartTime() >= errorWindowMillis) {
                setErrorStartTime(current_time);
                setErrorNum(1);
                return false;
            } else if (current_time - getErrorStartTime() < errorWindowMillis) {
                setErrorNum(getErrorNum() + 1);
                if (getErrorNum() >= maxErrorCount) {
                    setThresholdTime(current_time);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    // 101 while locked, 100 otherwise
    public int getLockState() {
        boolean result;
        long current_time = System.currentTimeMillis();
        if (getThresholdTime() != 0) {
            if (current_time - getThresholdTime() < lockDurationMillis) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        if (result) {
            if (current_time - getThresholdTime() < lockDurationMillis) {
                return 101;
            } else {
                return 100;
            }
        } else {
            return 100;
        }
    }

    /**
     * Gives the milliseconds left of the lock. With the threshold at T and the time now T+20 s,
     * this is 60000 - 20000 = 40000. The result turns negative once the lock has run out.
     */
    public long getRemainingLockTime() {
        long current_time = System.currentTimeMillis();
        return lockDurationMillis - (current_time - getThresholdTime());
    }
}
