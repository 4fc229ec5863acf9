/*
 * Serializable pairing of a component name with a long time value.
 */
package com.zenrinor.launcher.model;

import android.content.ComponentName;

import java.io.Serializable;

public class AppInfoModel implements Serializable {
    public ComponentName componentName;
    public long lastTime;
}
