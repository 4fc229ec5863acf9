package com.zenrinor.launcher.preference;

import android.content.ComponentName;

/**
 * The apps the app lock offers locked by default, before the user has chosen any, in the order
 * they are listed: the messaging apps whose notifications the launcher also knows.
 */
public class PresetComponents {
    public static final ComponentName FIRST_LOCKED = NotificationComponentFilter.facebookComponent;
    public static final ComponentName SECOND_LOCKED = NotificationComponentFilter.wechatComponent;
    public static final ComponentName THIRD_LOCKED = NotificationComponentFilter.qqComponent;
}
