package com.zenrinor.launcher.compat;

import android.content.Context;
import android.os.Build;

import com.zenrinor.launcher.LauncherAppWidgetProviderInfo;

/**
 * Reads labels and owners of widget providers.
 */
public class WidgetManagerCompat {
    private static WidgetManagerCompat sInstance;
    private final Context context;

    private WidgetManagerCompat(Context context) {
        this.context = context;
    }

    public static synchronized WidgetManagerCompat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WidgetManagerCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    public CharSequence loadLabel(LauncherAppWidgetProviderInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return info.loadLabel(context.getPackageManager());
        }
        return info.label;
    }

    public UserHandleCompat getUser(LauncherAppWidgetProviderInfo info) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return UserHandleCompat.myUserHandle();
        }
        return UserHandleCompat.fromUser(info.getProfile());
    }
}
