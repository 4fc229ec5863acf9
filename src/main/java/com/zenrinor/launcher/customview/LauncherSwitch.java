/*
 * A SwitchCompat subclass with no behaviour of its own: both constructors and the measure pass go
 * straight to the support-library switch.
 */
package com.zenrinor.launcher.customview;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class LauncherSwitch extends SwitchCompat {

    public LauncherSwitch(Context context) {
        super(context);
    }

    public LauncherSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
