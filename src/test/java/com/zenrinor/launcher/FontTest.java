/*
 * Drives the font picker end to end. Two fonts are written as minimal TrueType files: one goes in
 * the app's font folder and one under the search root. The settings' font screen scans them, and
 * each font is picked in turn. After each pick the relaunch intent from the settings is handed to
 * the running launcher. The test then checks that the search page, a workspace icon, the hotseat's
 * all-apps button and an all-apps icon all hold the one Typeface that FontManager now returns.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.util.FontManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** The font screen: scanning font files and applying one to the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FontTest {

    /**
     * Runs after every test, so AppState.reset() is called between tests that each start the
     * launcher anew.
     */
    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    /** A TrueType file with only a name table that holds the full name. */
    static File writeFont(File file, String fullName) throws IOException {
        // Windows-platform name strings are UTF-16 big-endian, so "Own Sans" takes 16 bytes.
        byte[] name = fullName.getBytes(StandardCharsets.UTF_16BE);
        // The size is 28 bytes of font header plus 18 bytes of name-table header and record plus
        // the string. The 28 bytes are six shorts, then a tag and three ints for the one table
        // record. The 18 bytes are three shorts, then six.
        ByteBuffer b = ByteBuffer.allocate(28 + 18 + name.length);
        b.putShort((short) 1).putShort((short) 0).putShort((short) 1).putShort((short) 16)
                .putShort((short) 0).putShort((short) 0);
        // The name table starts at offset 28, right after the header, and runs 18 bytes plus the
        // string; its checksum is left 0.
        b.put("name".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(28).putInt(18 + name.length);
        b.putShort((short) 0).putShort((short) 1).putShort((short) 18);
        // String storage begins 18 bytes into the name table, as the header above says, so this
        // record's offset 0 points at the first byte of the name.
        b.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) 4)
                .putShort((short) name.length).putShort((short) 0);
        b.put(name);
        // mkdirs creates FONT_DIR, or the Download folder under SEARCH_ROOT, when it does not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    @Test
    public void aScannedFontPickedInTheSettingsIsAppliedByTheLauncher() throws Exception {
        File own = writeFont(new File(AppConfig.FontPaths.FONT_DIR, "own.ttf"), "Own Sans");
        File other = writeFont(new File(AppConfig.FontPaths.SEARCH_ROOT, "Download/other.ttf"), "Other Serif");
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        SettingsActivity settings = SettingsTest.openSettings(home).get();
        SettingsTest.tap(settings, "look_feel");
        SettingsTest.tap(settings, "pref_font_scan");

        settings.findViewById(R.id.btn_scan_font).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        // The scan result is awaited by polling until the list is shown. Each of up to 250 rounds
        // drains the main looper and sleeps 20 ms, about 5 seconds in all.
        for (int i = 0; i < 250 && list.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The default row, then each font once: the app's own font folder is scanned only once.
        assertEquals(3, list.getAdapter().getItemCount());

        // Laying the list out at 480 by 800 creates the row views that pick() searches; without it
        // the list has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (String[] font : new String[][] {{"Own Sans", own.getPath()}, {"Other Serif", other.getPath()}}) {
            pick(list, font[0]);
            // The launcher is started again with the font file, and applies it to its views and icon labels.
            Intent relaunch = shadowOf(settings).getNextStartedActivity();
            // The extra carries the picked file's path, not its display name.
            assertEquals(font[1], relaunch.getStringExtra("com.abc.launcher.extra.FONT_FILE"));
            // newIntent hands the relaunch to the already running launcher instead of building a
            // new one, so the same views are checked afterwards.
            controller.newIntent(relaunch);
            Home.waitForBinding(home);
            assertEquals(font[1], home.getSharedPreferences("font", 0).getString("current_font", null));
            android.graphics.Typeface typeface = FontManager.getInstance(home).getTypeface();
            // assertSame, not assertEquals: every checked view must hold the very Typeface
            // instance FontManager returns.
            assertSame(typeface, firstText(home.getSearchPage()).getTypeface());
            assertSame(typeface, Home.icon(home.getWorkspace(), "Mail").getTypeface());
            assertSame(typeface, Home.icon(home.getHotseat(), "All apps").getTypeface());
            // All apps is opened so its icons are built before one is checked, and back closes it
            // so the next round starts from the desktop.
            home.onClickAllAppsButton(null);
            Home.frames(home, 5);
            assertSame(typeface, Home.icon(home.getAppsView(), "Music").getTypeface());
            home.onBackPressed();
            Home.frames(home, 5);
        }
    }

    /** Taps the font's row in the font list and confirms. */
    static void pick(RecyclerView list, String name) {
        // Every laid-out child is checked without stopping, so the last matching row wins. A name
        // with no row leaves row null, and the click below then throws.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.font_name);
            if (nameView != null && name.equals(String.valueOf(nameView.getText()))) row = list.getChildAt(i);
        }
        row.findViewById(R.id.ll_font).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first with children in order, and returns the first TextView in the tree, the
     * root itself if it is one, or null.
     */
    static TextView firstText(View root) {
        if (root instanceof TextView) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = firstText(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
