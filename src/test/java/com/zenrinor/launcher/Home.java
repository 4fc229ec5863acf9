package com.zenrinor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test support: opens the home screen the way the system does and acts on it the way a user does. */
public final class Home {
    public static final String[][] APPS = {
            {"com.example.mail", "Mail"}, {"com.example.camera", "Camera"},
            {"com.example.music", "Music"}, {"com.example.notes", "Notes"},
    };

    private Home() {
    }

    /** Installs the sample apps and opens ZenriNor as the HOME activity, waiting until the workspace is bound. */
    public static ActivityController<ZenriNor> start() throws InterruptedException {
        for (String[] app : APPS) installApp(app[0], app[1]);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(RuntimeEnvironment.getApplication(), ZenriNor.class.getName());
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class, home).setup().visible();
        waitForBinding(controller.get());
        return controller;
    }

    /** Installs a launchable app (a MAIN/LAUNCHER activity) in Robolectric's package manager. */
    public static ComponentName installApp(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
        return main;
    }

    /**
     * The model loads on its own thread and binds on the main looper: waits until that thread has done the work queued
     * on it (a reload only queues it) and the workspace is bound.
     */
    public static void waitForBinding(Launcher launcher) throws InterruptedException {
        try {
            Field loader = LauncherModel.class.getDeclaredField("sWorkerThread");
            loader.setAccessible(true);
            shadowOf(((HandlerThread) loader.get(null)).getLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (launcher.isWorkspaceLoading() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The icon with this label under root, or null. */
    public static BubbleTextView icon(View root, String label) {
        if (root instanceof BubbleTextView && label.equals(String.valueOf(((BubbleTextView) root).getText()))) {
            return (BubbleTextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                BubbleTextView found = icon(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Robolectric lays out but does not draw: draws the window frame by frame, so scrolls and animations run. */
    public static void frames(android.app.Activity activity, int count) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** A horizontal drag across the view by the given part of its width (negative: to the left), then it settles. */
    public static void swipe(android.app.Activity activity, View view, float part) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float x0 = at[0] + view.getWidth() * (part < 0 ? 0.8f : 0.2f);
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = x0 + view.getWidth() * part * i / 10;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        float x1 = x0 + view.getWidth() * part;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x1, y, 0));
        frames(activity, 60);
    }
}
