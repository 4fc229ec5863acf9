/*
 * Checks desktop gestures in two ways. Through the settings, the double-tap action is set to the
 * launcher settings, and a double tap on an empty cell must then start SettingsActivity. Through
 * the stored gesture record, edited directly, a long press on an empty place must enter the
 * screen-editing overview. The helpers turn window points into MotionEvents dispatched to the
 * launcher and search view trees for the rows and summaries to check.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.gesture.GestureDetectorActivity;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The desktop gestures: chosen in the gesture settings, run on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    /**
     * Runs after every test so AppState.reset() is called before the next launcher start.
     */
    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    /** A point of the window over the empty last cell of the first page. */
    static float[] emptyCell(Launcher home) {
        CellLayout page = (CellLayout) home.getWorkspace().getChildAt(0);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // The point is 7/8 of the page's size from its top-left corner, plus the page's offset in
        // the window. For example, a 400 by 600 page at (0, 100) gives (350, 625), inside the
        // bottom-right cell.
        return new float[] {at[0] + page.getWidth() * 7 / 8f, at[1] + page.getHeight() * 7 / 8f};
    }

    static void touch(Launcher home, long down, long time, int action, float x, float y) {
        // The arguments are down time, event time, action, x, y and meta state 0; each event goes
        // through the activity's full dispatch.
        home.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    static void doubleTap(Launcher home, float[] p) {
        // Two taps 120 ms apart, each held 50 ms, land on one point; the final idle lets delayed
        // tap handling run.
        long t = SystemClock.uptimeMillis();
        touch(home, t, t, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(home, t, t + 50, MotionEvent.ACTION_UP, p[0], p[1]);
        touch(home, t + 120, t + 120, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(home, t + 120, t + 170, MotionEvent.ACTION_UP, p[0], p[1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGestureSetInTheSettingsRunsItsActionOnTheDesktop() throws Exception {
        ZenriNor home = Home.start().get();
        SettingsActivity settings = SettingsTest.openSettings(home).get();
        SettingsTest.tap(settings, "pref_gesture");
        // The gesture screen is started by intent, and it is built from that intent as the system
        // would build it.
        Intent started = shadowOf(settings).getNextStartedActivity();
        GestureDetectorActivity gestures = Robolectric.buildActivity(GestureDetectorActivity.class, started)
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsTest.tap(gestures, "pref_double_tap");
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.support.v7.widget.RecyclerView) decor.findViewById(R.id.recycler_view)).scrollToPosition(7);
        // Width is fixed at 480 while height may grow to 1600, so the dialog takes the size its
        // content needs.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        View row = findText(decor,
                home.getString(R.string.launcher_settings));
        ((View) row.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gesture's summary now names the chosen action.
        assertEquals(home.getString(R.string.launcher_settings), gestureSummary(gestures, "pref_double_tap"));

        // Starts recorded earlier are cleared, so the next started activity read below can only
        // come from the double tap.
        shadowOf(home).clearNextStartedActivities();
        doubleTap(home, emptyCell(home));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnAnEmptyPlaceRunsTheLongPressActionAndSwipeDownSearchIsTheDefault() throws Exception {
        ZenriNor home = Home.start().get();
        float[] p = emptyCell(home);

        // Long press on an empty place: its stored action, here the screen editing.
        LauncherPreference.getInstance().setRecordGesture(LauncherPreference.getInstance().getRecordGesture()
                .replace("\"pref_long_press\":\"open_menu\"", "\"pref_long_press\":\"eidt_screens\""));
        long t = SystemClock.uptimeMillis();
        touch(home, t, t, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // The finger stays down for 1000 ms of looper time before the release, so the long-press
        // handling runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(home, t, t + 1000, MotionEvent.ACTION_UP, p[0], p[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getWorkspace().isInOverviewMode());
        // The swipe-down entry still holds open_search, since only the long-press entry was
        // changed.
        assertTrue(LauncherPreference.getInstance().getRecordGesture().contains("\"pref_swipe_down\":\"open_search\""));
    }

    static String gestureSummary(android.app.Activity activity, String key) {
        // The gesture screen's preferences live in the fragment tagged gestureDetectorFragment; a
        // missing summary comes back as the text "null".
        android.preference.PreferenceFragment f = (android.preference.PreferenceFragment)
                activity.getFragmentManager().findFragmentByTag("gestureDetectorFragment");
        return String.valueOf(f.findPreference(key).getSummary());
    }

    static View findText(View root, String text) {
        // Returns the matching TextView itself, searching depth-first, or null when none matches.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
