package com.zenrinor.launcher.simplelocker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lock screen's CPU, battery and temperature rings: the battery lock's ring under the name the
 * simple locker's layout uses.
 */
public class CircularProgress extends com.zenrinor.launcher.battery.view.CircularProgress {

    public CircularProgress(Context context) {
        super(context);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
