/*
 * Runs one Robolectric test, either through JUnit or through main, which hands its first argument
 * to the test as the start.activity system property. The test installs apps, builds the chosen
 * activity with an ACTION_MAIN intent, drains the main looper, then walks the decor view with dump
 * and draws it into a bitmap. dump recurses over ViewGroup children and uses idName for readable
 * ids.
 */
package com.zenrinor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.StubServers;
import java.io.FileOutputStream;

/**
 * The start: runs the app on Robolectric (the host). Starts the stand-in servers (stubs/servers), builds the
 * manifest's Application, installs a few launchable apps, then starts ZenriNor as the HOME activity (another one with -Dstart.activity=...), prints its view tree and
 * saves target/start-&lt;Activity&gt;.png. Not part of the test run:
 *   mvn -q test -Dtest=Start [-Dstart.activity=com.zenrinor.launcher.ZenriNor]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Default activity, and the only name whose intent gets CATEGORY_HOME.
     */
    static final String HOME = "com.zenrinor.launcher.ZenriNor";
    public static void main(String[] args) {
        // Must be set before the run, because start() reads the property when it runs.
        if (args.length > 0) System.setProperty("start.activity", args[0]);
        // Runs just the start method under the class's RobolectricTestRunner, which builds the
        // Android environment; calling start() directly would run without it.
        Result r = new JUnitCore().run(Request.method(Start.class, "start"));
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code 0 when the test passed, 1 otherwise; failure traces go to stderr first.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Each Home.APPS entry passes its first two strings to Home.installApp.
        for (String[] a : Home.APPS) Home.installApp(a[0], a[1]);
        String name = System.getProperty("start.activity", HOME);
        Class<? extends Activity> cls;
        try {
            // asSubclass throws ClassCastException for a class that isn't an Activity; only
            // ClassNotFoundException is caught below.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(name + " is not in the build yet: started the Application alone.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        if (HOME.equals(name)) intent.addCategory(Intent.CATEGORY_HOME);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Launcher activities wait for binding before the looper is drained, so the dump shows
        // bound items.
        if (activity instanceof Launcher) Home.waitForBinding((Launcher) activity);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + name + " (decor " + root.getWidth() + "x" + root.getHeight() + ")");
        dump(root, "  ");
        // Bitmap.createBitmap rejects a zero width or height, so the decor must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The system draws the wallpaper behind the home screen's window: a plain one stands in.
        canvas.drawColor(0xFF37474F);
        // Drawn after the fill, so the views paint over the background colour.
        root.draw(canvas);
        // The name comes from the simple class name, e.g. target/start-ZenriNor.png; a missing
        // target directory makes FileOutputStream throw.
        File out = new File("target/start-" + cls.getSimpleName() + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getName() + id + text
                + " [" + v.getWidth() + "x" + v.getHeight() + (v.isShown() ? "" : ", hidden") + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth first, with two more spaces of indent for each level.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // Resources.NotFoundException is a RuntimeException, so ids without an entry name
            // print as hex, e.g. 0x7f0a0012 as "7f0a0012".
            return Integer.toHexString(v.getId());
        }
    }
}
