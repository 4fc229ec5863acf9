/*
 * Places views directly in a WindowManager. createLayoutParams builds the shared base parameters,
 * and the float and full-screen variants add extra flags to that base with OR. addView and
 * removeView check the view's parent before calling the manager and report success as a boolean
 * instead of throwing.
 */
package com.zenrinor.launcher.news.blur;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public final class WindowHelper {
    /**
     * Returns false without calling the manager when the view already has a parent; a failing
     * addView is logged and also reported as false.
     */
    public static final boolean addView(WindowManager manager, View view, LayoutParams params) {
        if (view.getParent() != null) {
            return false;
        }
        try {
            manager.addView(view, params);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final LayoutParams createLayoutParams(Context context, int width, int height, int x, int y) {
        LayoutParams params = new LayoutParams();
        // Uses TYPE_PHONE below API 19 and TYPE_TOAST from 19 on.
        params.type = isPreKitKat(context) ? LayoutParams.TYPE_PHONE : LayoutParams.TYPE_TOAST;
        params.flags = 16778272;
        params.format = -2;
        params.gravity = 51;
        params.width = width;
        params.height = height;
        params.x = x;
        params.y = y;
        return params;
    }

    public static final LayoutParams createFloatParams(Context context, int width, int height, int x, int y) {
        LayoutParams params = createLayoutParams(context, width, height, x, y);
        // OR keeps every base flag, so changes to createLayoutParams carry into this variant and
        // into the full-screen one.
        params.flags |= 0x20008;
        return params;
    }

    public static final LayoutParams createFullScreenParams(Context context, int width, int height, int x, int y) {
        LayoutParams params = createLayoutParams(context, width, height, x, y);
        params.flags |= 201326848;
        params.screenOrientation = 1;
        return params;
    }

    /**
     * Depends only on the platform's SDK level; the context argument is not read.
     */
    public static boolean isPreKitKat(Context context) {
        return Build.VERSION.SDK_INT < 19;
    }

    /**
     * The counterpart of addView: it skips views that have no parent and turns exceptions from the
     * manager into false.
     */
    public static final boolean removeView(WindowManager manager, View view) {
        if (view.getParent() == null) {
            return false;
        }
        try {
            manager.removeView(view);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
