package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-screen panel that the launcher shows over the workspace and hides again.
 */
public class LauncherPage extends InsettableFrameLayout {

    public LauncherPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
