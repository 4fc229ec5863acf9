package com.zenrinor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zenrinor.launcher.LauncherPage;

/**
 * The panel of widgets that the launcher menu opens over the workspace.
 */
public class WidgetsContainerView extends LauncherPage {

    public WidgetsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
