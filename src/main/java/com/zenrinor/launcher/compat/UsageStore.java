package com.zenrinor.launcher.compat;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * Per-user facts kept by the system's user manager: the serial number of a user and when the user
 * was last in use.
 */
public class UsageStore {
    private static UsageStore sInstance;
    private final UserManager userManager;

    private UsageStore(Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static synchronized UsageStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UsageStore(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Serial number of the user, stable across reboots; -1 when the user is unknown.
     */
    public long getSerialNumberForUser(UserHandleCompat user) {
        if (user == null || userManager == null) {
            return -1;
        }
        return userManager.getSerialNumberForUser(user.getUser());
    }

    /**
     * The time the user profile was created, the last moment the system reports for it; 0 when the
     * system cannot tell.
     */
    public Long getLastUsed(UserHandleCompat user) {
        if (user == null || userManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0L;
        }
        try {
            return userManager.getUserCreationTime(user.getUser());
        } catch (SecurityException e) {
            return 0L;
        }
    }
}
