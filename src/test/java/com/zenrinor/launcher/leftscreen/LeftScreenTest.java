/*
 * Robolectric tests cover the card screen left of the first home page. A rightward swipe on the
 * workspace shows a RecyclerView of cards, and a leftward swipe on the cards hides it. The tests
 * feed the cards battery broadcasts, memory use set through ToolsTest.useMemory, StatFs figures
 * registered for the data directory and a process list from ShadowProcesses, then check the shown
 * text, the ring's percent and the intents clicks start. The app-manager test installs the sample
 * packages with APK files of set sizes, then checks uninstall intents and how a removal broadcast
 * changes the list.
 */
package com.zenrinor.launcher.leftscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.CheckBox;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.ToolsTest;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.WeatherTestAccess;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LeftScreenTest {

    /**
     * Runs after each test, so the next one does not start from what AppState holds now.
     */
    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void swipeRightFromTheFirstPageShowsTheCardsAndASwipeLeftHidesThem() throws Exception {
        // 64 GB of 4 KB blocks, 16 GB of them free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        // This test uses WeatherTestAccess.home so the weather card has data.
        ZenriNor home = WeatherTestAccess.home().get();
        Workspace workspace = home.getWorkspace();
        RecyclerView cards = home.findViewById(R.id.recyclerview);
        // The card screen is invisible before the first swipe.
        assertEquals(View.INVISIBLE, ((View) cards.getParent()).getVisibility());

        // A positive fraction swipes right, the direction that opens the cards.
        Home.swipe(home, workspace, 0.8f);
        assertTrue(workspace.isLeftPageShown());
        View left = (View) cards.getParent();
        assertEquals(View.VISIBLE, left.getVisibility());
        // A translation of zero means the card screen has slid fully in.
        assertEquals(0f, left.getTranslationX(), 0f);
        // Head, weather, the speed-up card that showing put in (it animates in), app manager.
        assertEquals(4, cards.getAdapter().getItemCount());
        // View type 2 at position 2 places the speed-up card between the weather card and the app
        // manager.
        assertEquals(2, cards.getAdapter().getItemViewType(2));
        assertEquals("Lisbon", text(cards, R.id.curr_city));
        assertEquals("67°", text(cards, R.id.curr_temp));
        // 4 × 1024 × 1024 available blocks of 4 KB make 16 GB, shown as "16G".
        assertEquals("16G", text(cards, R.id.app_use_space));

        cards.findViewById(R.id.app_btn).performClick();
        Intent manager = shadowOf(home).getNextStartedActivity();
        assertEquals(AppManageActivity.class.getName(), manager.getComponent().getClassName());

        // A second show keeps a single speed-up card; a swipe left on the cards brings the first page back.
        Home.swipe(home, cards, -0.8f);
        assertFalse(workspace.isLeftPageShown());
        assertEquals(0, workspace.getCurrentPage());
        assertEquals(View.INVISIBLE, left.getVisibility());
        Home.swipe(home, workspace, 0.8f);
        // Still four items, so showing again did not add a second speed-up card.
        assertEquals(4, cards.getAdapter().getItemCount());
        // Back also closes the cards once its 60 frames of animation have run.
        home.onBackPressed();
        Home.frames(home, 60);
        assertFalse(workspace.isLeftPageShown());
    }

    static void battery(int level, int plugged) {
        // The broadcast is sticky, so receivers registered later still get the last state. With a
        // scale of 100, the level is a percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("temperature", 300)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Delivers the broadcast to receivers already registered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headCardShowsTheFullChargeTimeWhileChargingAndTheMemoryInUse() throws Exception {
        ZenriNor home = Home.start().get();
        battery(40, BatteryManager.BATTERY_PLUGGED_USB);
        ToolsTest.useMemory(home, 70);
        Home.swipe(home, home.getWorkspace(), 0.8f);
        RecyclerView cards = home.findViewById(R.id.recyclerview);
        // 40 % on USB gives 2 h 30 min here. The test also checks 90 % on AC at 10 min, so the
        // time depends on both the level and the plug type.
        assertEquals("Full in 2 h 30 min", text(cards, R.id.battery_full_time_value));
        assertEquals("70%", text(cards, R.id.memory_value));

        // Shown again, the card tells the battery and memory of now.
        Home.swipe(home, cards, -0.8f);
        battery(90, BatteryManager.BATTERY_PLUGGED_AC);
        ToolsTest.useMemory(home, 45);
        Home.swipe(home, home.getWorkspace(), 0.8f);
        assertEquals("Full in 10 min", text(cards, R.id.battery_full_time_value));
        assertEquals("45%", text(cards, R.id.memory_value));
    }

    /** The percent that the speed-up card's ring shows. */
    static int ring(View cards) {
        // Reads the private mProgress field of the ring view. The int cast unboxes the value
        // ReflectionHelpers returns.
        return (int) ReflectionHelpers.getField(cards.findViewById(R.id.memory_progress), "mProgress");
    }

    @Test
    public void speedUpRingShowsTheMemoryInUseAndFollowsItWhenShownAgain() throws Exception {
        ZenriNor home = Home.start().get();
        ToolsTest.useMemory(home, 60);
        Home.swipe(home, home.getWorkspace(), 0.8f);
        RecyclerView cards = home.findViewById(R.id.recyclerview);
        assertEquals(60, ring(cards));

        Home.swipe(home, cards, -0.8f);
        ToolsTest.useMemory(home, 85);
        Home.swipe(home, home.getWorkspace(), 0.8f);
        assertEquals(85, ring(cards));
    }

    /** The running app processes that the boost reads, made by the test instead of the host's /proc. */
    @Implements(AndroidProcesses.class)
    public static class ShadowProcesses {
        /**
         * Static, so one list serves every call. The boost test replaces it before starting the
         * home screen.
         */
        static List<AndroidAppProcess> running = new ArrayList<>();

        @Implementation
        protected static List<AndroidAppProcess> getRunningAppProcesses() {
            // Returns the list object itself, not a copy.
            return running;
        }
    }

    static AndroidAppProcess process(String name, int pid) {
        // The writes must match the order and types that AndroidAppProcess.CREATOR reads. For pid
        // 2002, the last int is 12002.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeInt(pid);
        parcel.writeByte((byte) 0);
        parcel.writeInt(10000 + pid);
        // Rewinds the parcel so that reading starts at the name.
        parcel.setDataPosition(0);
        return AndroidAppProcess.CREATOR.createFromParcel(parcel);
    }

    /**
     * The shadow is installed only for this test.
     */
    @Test
    @Config(shadows = ShadowProcesses.class)
    public void boostCleansTheBackgroundAppsAndTheRingShowsTheLowerPercent() throws Exception {
        ShadowProcesses.running = Arrays.asList(process("com.example.game:sync", 2002));
        ZenriNor home = Home.start().get();
        ToolsTest.useMemory(home, 80);
        Home.swipe(home, home.getWorkspace(), 0.8f);
        RecyclerView cards = home.findViewById(R.id.recyclerview);
        assertEquals(80, ring(cards));

        // Boost slides its light across the card and cleans; the system then reports less memory in use.
        View light = cards.findViewById(R.id.anim_view);
        // The light stays hidden until a boost starts.
        assertEquals(View.INVISIBLE, light.getVisibility());
        cards.findViewById(R.id.boost_btn).performClick();
        assertEquals(View.VISIBLE, light.getVisibility());
        // Lowering memory use to 50 % after the click stands for what the system reports once the
        // cleaning is done.
        ToolsTest.useMemory(home, 50);
        // Polls for up to 300 × 10 ms = 3 s, idling the looper each time, while the ring moves to
        // 50.
        for (int i = 0; i < 300 && ring(cards) != 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(50, ring(cards));
        ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

        // The next show takes the boosted card away.
        Home.swipe(home, cards, -0.8f);
        Home.swipe(home, home.getWorkspace(), 0.8f);
        // The boosted speed-up card is gone, leaving three cards.
        assertEquals(3, cards.getAdapter().getItemCount());
    }

    /** The row of the list whose view with this id shows the text. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the first view with the id in each attached row is compared, and it must match
            // the text exactly.
            View title = list.getChildAt(i).findViewById(id);
            if (title instanceof TextView && text.equals(String.valueOf(((TextView) title).getText()))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void appManagerListsAppsWithSizesAndUninstallsTheTickedOnes() throws Exception {
        // The same 16 GB available as in the swipe test, which the manager's header shows.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        // The sample apps' packages, each with an APK of its own size (1, 2, 3 and 4 MB).
        ShadowPackageManager pm = shadowOf(home.getPackageManager());
        // Each package's source APK becomes a temp file of (i + 1) << 20 bytes. For i = 0 that is
        // 1 048 576 bytes, 1 MB.
        for (int i = 0; i < Home.APPS.length; i++) {
            PackageInfo info = home.getPackageManager().getPackageInfo(Home.APPS[i][0], 0);
            File apk = File.createTempFile("app", ".apk");
            apk.deleteOnExit();
            Files.write(apk.toPath(), new byte[(i + 1) << 20]);
            info.applicationInfo.publicSourceDir = apk.getPath();
            // Reinstalling the package makes the edited publicSourceDir visible to the app.
            pm.installPackage(info);
        }
        Home.swipe(home, home.getWorkspace(), 0.8f);
        home.findViewById(R.id.app_btn).performClick();
        ActivityController<AppManageActivity> managerController = Robolectric.buildActivity(AppManageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible();
        AppManageActivity manager = managerController.get();
        // 60 frames give the list time to load the apps and their sizes.
        Home.frames(manager, 60);
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        assertEquals("16G", text(list, R.id.available_space_value));
        // "3M" is the app whose APK holds 3 << 20 bytes.
        assertEquals("3M", text(row(list, R.id.app_title, "Music"), R.id.app_size));

        // Each click toggles a row's checkbox. Notes is clicked twice and ends unticked, which
        // leaves Mail and Camera ticked.
        row(list, R.id.app_title, "Mail").performClick();
        row(list, R.id.app_title, "Notes").performClick();
        row(list, R.id.app_title, "Notes").performClick();
        row(list, R.id.app_title, "Camera").performClick();
        assertTrue(((CheckBox) row(list, R.id.app_title, "Mail").findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(list, R.id.app_title, "Notes").findViewById(R.id.checkbox)).isChecked());
        // Uninstall starts one ACTION_DELETE activity for each ticked app.
        manager.findViewById(R.id.btn_uninstall).performClick();
        java.util.Set<String> asked = new java.util.HashSet<>();
        // Drains every recorded intent, however many the click started.
        for (Intent next; (next = shadowOf(manager).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, next.getAction());
            // For "package:com.example.mail", the scheme-specific part is the package name.
            asked.add(next.getData().getSchemeSpecificPart());
        }
        // Compared as sets, so the order of the intents does not matter.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("com.example.mail", "com.example.camera")), asked);

        // The system removed Mail; Camera's uninstall was cancelled. Back in the manager, Mail's row is gone.
        managerController.pause();
        // The broadcast reaches the manager while it is paused. The list is checked only after
        // resume.
        manager.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();
        managerController.resume();
        Home.frames(manager, 10);
        // Of the four sample apps, only Mail is gone.
        assertEquals(3 + 2, list.getAdapter().getItemCount());   // three apps between the header and the footer
        // No row may still show Mail's title, counted with the shared texts helper.
        assertEquals(0, WeatherTestAccess.texts(list, R.id.app_title).stream().filter("Mail"::equals).count());
    }
}
