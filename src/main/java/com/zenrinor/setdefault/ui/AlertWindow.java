package com.zenrinor.setdefault.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.zenrinor.launcher.news.blur.WindowHelper;

/**
 * Shows set-default tips in overlay windows above other apps. The windows let touches pass through
 * to the screen below.
 */
public class AlertWindow {

    /**
     * Places the view over the given screen rectangle.
     */
    public static boolean alertWindow(WindowManager wm, View view, Rect targetScreenRect) {
        return WindowHelper.addView(wm, view, WindowHelper.createFloatParams(view.getContext(),
                targetScreenRect.width(), targetScreenRect.height(), targetScreenRect.left, targetScreenRect.top));
    }

    /**
     * Places the view at the top left of the screen; a width or height of -1 fills the screen.
     */
    public static boolean alertWindow(WindowManager wm, View view, int width, int height) {
        return WindowHelper.addView(wm, view, WindowHelper.createFloatParams(view.getContext(), width, height, 0, 0));
    }

    public static boolean removeWindow(WindowManager wm, View view) {
        return WindowHelper.removeView(wm, view);
    }
}
