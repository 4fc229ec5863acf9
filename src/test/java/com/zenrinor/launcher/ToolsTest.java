/*
 * Robolectric tests for the desk tool widgets (speed-up, cooler, quick switches), the CPU cooler
 * scan and result screens, and the charging and simple lock screens. Each test starts the home
 * activity through Home.start and places widgets with placeWidget. It feeds in device state
 * through shadows: memory info via useMemory, sticky battery broadcasts via batteryTemperature,
 * and the process table via ShadowCpuStats. It then drives the main looper with idle, idleFor or
 * Home.frames and checks views, dialogs, notifications and the intents captured by the shadows.
 * Several waits combine real sleeps with looper runs, bounded by a round count, for results that
 * arrive off the main thread. AppState.reset runs after every test.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.graphics.Color;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.battery.activity.BatteryActivity;
import com.zenrinor.launcher.battery.util.BatteryHelper;
import com.zenrinor.launcher.battery.util.BatteryPrefs;
import com.zenrinor.launcher.util.NetworkUtils;
import com.zenrinor.launcher.simplelocker.SimpleLockerActivity;
import com.zenrinor.launcher.swidget.CoolerLayout;
import com.zenrinor.launcher.swidget.CoolerWidget;
import com.zenrinor.launcher.swidget.SpeedupWidget;
import com.zenrinor.launcher.swidget.SwitcherWidget;
import com.zenrinor.launcher.tools.cpucooler.CoolResultActivity;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.cpucooler.launcher.CpuStatsUtils;
import com.zenrinor.launcher.tools.cpucooler.ui.CpuProcessDialog;
import com.zenrinor.launcher.swidget.speedup.BaseSpeedUpDrawable;
import com.zenrinor.launcher.swidget.speedup.MemoryManager;
import com.zenrinor.launcher.swidget.speedup.SpeedUpLayout;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;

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
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @After
    public void newProcess() throws Exception {
        // Runs after each test, whether it passed or failed.
        AppState.reset();
    }

    /** Places a built-in desk widget on the first page the way the widget list does, and returns its view. */
    static ShortcutContainer placeWidget(ZenriNor home, Class<?> provider, int cellX, int cellY) {
        // The widget is identified by its provider's class name.
        FolderItemInfo info = new FolderItemInfo(provider.getName());
        info.container = ItemInfo.CONTAINER_DESKTOP;
        // Page index 0 is the first workspace page.
        info.screenId = home.getWorkspace().getScreenIdForPageIndex(0);
        info.cellX = cellX;
        info.cellY = cellY;
        // Both spans come from a provider created from this info.
        info.spanX = info.createProvider().getSpanX();
        info.spanY = info.createProvider().getSpanY();
        // Stored in the model before binding, as the widget list does.
        home.getModel().addItemToDatabase(info);
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(info);
        home.bindItems(items);
        // Finds views by the home package plus the provider class; get(0) throws
        // IndexOutOfBoundsException when nothing was bound.
        return home.getWorkspace().findWidgetViews(new ComponentName(home, provider)).get(0);
    }

    /** Makes ActivityManager report the given share of /proc/meminfo's total as in use. */
    public static void useMemory(Context context, int percent) {
        // Total memory in megabytes; the shifts by 20 turn megabytes into bytes.
        long totalMb = new MemoryManager(context).getTotalMemory();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Multiplying before dividing keeps precision, and integer division truncates: with 2048
        // MB at 80 %, available is 2048 * 20 / 100 = 409 MB, shifted to 409 << 20 bytes.
        info.availMem = (totalMb * (100 - percent) / 100) << 20;
        info.totalMem = totalMb << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void speedupWidgetShowsMemoryAndATapFreesIt() throws Exception {
        ZenriNor home = Home.start().get();
        useMemory(home, 80);
        // The widget container's first child is the speed-up layout.
        SpeedUpLayout speed = (SpeedUpLayout) placeWidget(home, SpeedupWidget.class, 0, 3).getChildAt(0);
        // Compound drawables are ordered left, top, right, bottom, so index 1 is the ring drawn
        // above the text.
        BaseSpeedUpDrawable ring = (BaseSpeedUpDrawable) speed.getCompoundDrawables()[1];
        assertEquals(80, ring.getMemoryPercent());

        useMemory(home, 85);
        // Moving looper time forward three seconds lets a delayed refresh read the new 85 %.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(85, ring.getMemoryPercent());

        speed.performClick();
        // Usage drops to 50 % only after the tap, so the boost sees memory freed.
        useMemory(home, 50);
        // Up to 400 rounds of a 5 ms sleep plus 5 frames, stopping as soon as a dialog exists.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(5);
            Home.frames(home, 5);
        }
        Dialog result = ShadowDialog.getLatestDialog();
        assertNotNull(result);
        assertTrue(result.isShowing());
        Home.frames(home, 200);
        // The expected freed amount is the drop from 85 % to 50 %, i.e. 35 % of the total; e.g.
        // 2000 MB gives 700, shown as "700M".
        long freedMb = new MemoryManager(home).getTotalMemory() * 35 / 100;
        assertEquals(freedMb + "M", ((TextView) result.findViewById(R.id.free_memory_text)).getText().toString());
        assertEquals(50, ring.getMemoryPercent());
    }

    /** The process table that the scan reads, made by the test instead of the host's /proc. */
    @Implements(CpuStatsUtils.class)
    public static class ShadowCpuStats {
        /**
         * Rows the scan receives; tests assign it before starting a scan.
         */
        static String table = "";
        /** When set, the scan waits for it before reading the table. */
        static java.util.concurrent.CountDownLatch hold;

        @Implementation
        protected static String readProcessRows() throws InterruptedException {
            // Waits at most ten seconds and ignores whether the latch opened, so the table is
            // returned either way.
            if (hold != null) hold.await(10, java.util.concurrent.TimeUnit.SECONDS);
            return table;
        }
    }

    static void batteryTemperature(Context context, int celsius) {
        // The temperature extra is in tenths of a degree (60 °C becomes 600), and level 50 of
        // scale 100 reads as 50 %. Being sticky, it also reaches receivers registered later.
        context.getApplicationContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("temperature", celsius * 10).putExtra("level", 50).putExtra("scale", 100));
        // Runs the receivers before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = ShadowCpuStats.class)
    public void coolerWidgetOpensTheScanThatKillsTheTickedAppsAndShowsTheResult() throws Exception {
        // Installs the game so its row shows the label "Game".
        Home.installApp("com.example.game", "Game");
        // Header plus three process rows; the assertions below expect two of them to be listed.
        ShadowCpuStats.table = "  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name\n"
                + " 2001  0   3% S    10  90000K  12000K fg u0_a20   com.example.notes\n"
                + " 2002  1  30% R    24 300000K  80000K fg u0_a21   com.example.game\n"
                + " 2003  0   1% S     2  10000K   2000K fg root     com.example.music\n";
        ZenriNor home = Home.start().get();
        batteryTemperature(home, 60);
        CoolerLayout cooler = (CoolerLayout) placeWidget(home, CoolerWidget.class, 1, 3).getChildAt(0);
        // At 60 °C the widget text starts with "Hot ".
        assertTrue(cooler.getText().toString(), cooler.getText().toString().startsWith("Hot "));

        cooler.performClick();
        // The shadow records the scan intent without launching it, so the test builds the activity
        // from that same intent.
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CpuScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getFloatExtra("temperature", 0) > 38);
        CpuScanActivity activity = Robolectric.buildActivity(CpuScanActivity.class, scan).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Polls up to 200 times, 10 ms apart, until the scan fills the list.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Home.frames(activity, 30);
        assertEquals(2, list.getAdapter().getItemCount());
        View hottest = list.getChildAt(0);
        assertEquals("Game", ((TextView) hottest.findViewById(R.id.name)).getText().toString());
        assertEquals("5", ((TextView) hottest.findViewById(R.id.level)).getText().toString());
        assertTrue("the rows have slid in", list.getChildViewHolder(hottest).isRecyclable());

        // The detail dialog of a row opens when its ripple ends.
        View ripple = hottest.findViewById(R.id.ripple);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (10, 10) make a tap on the ripple view; the frames that
        // follow let its ripple end.
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Home.frames(activity, 30);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof CpuProcessDialog);
        assertEquals("Game", ((TextView) detail.findViewById(R.id.cpu_process_name)).getText().toString());
        // Closes the detail dialog before the row is unticked.
        detail.findViewById(R.id.cpu_process_ok).performClick();

        // Untick the game: clear kills only the notes app, then the result screen follows.
        hottest.findViewById(R.id.cpu_checkbox).performClick();
        Home.frames(activity, 10);
        activity.findViewById(R.id.clear_button).performClick();
        Home.frames(activity, 60);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the package last passed to killBackgroundProcesses; it must be the
        // notes app, not the unticked game.
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
        assertEquals("the cleared row has slid out, the unticked one stays", 1, list.getChildCount());
        // The scan finishes itself after starting the result screen.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoolResultActivity.class.getName(), next.getComponent().getClassName());
        // After the snow the result screen shows how the temperature drops.
        CoolResultActivity result = Robolectric.buildActivity(CoolResultActivity.class, next).setup().visible().get();
        // 200 frames give the snow animation time to end.
        Home.frames(result, 200);
        assertEquals(View.VISIBLE, result.findViewById(R.id.cool_down_result).getVisibility());
        assertTrue(text(result, R.id.tv_rest_des).startsWith("Temperature "));
    }

    @Test
    @Config(shadows = ShadowCpuStats.class)
    public void leavingTheCoolerScanBeforeItEndsOpensNoResultScreen() throws Exception {
        // Nothing to cool: a scan that ends opens the result screen by itself.
        ShadowCpuStats.table = "";
        // The latch holds the scan's read of the table, so the activity can be destroyed while the
        // scan is still pending.
        ShadowCpuStats.hold = new java.util.concurrent.CountDownLatch(1);
        try {
            Home.start();
            ActivityController<CpuScanActivity> scan = Robolectric.buildActivity(CpuScanActivity.class).setup();
            scan.pause().stop().destroy();
            // Releases the scan only after destroy.
            ShadowCpuStats.hold.countDown();
            // Gives the released scan 50 rounds of 10 ms sleep plus looper idling to start
            // anything it would start.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(shadowOf(scan.get()).getNextStartedActivity());
        } finally {
            // Cleared even on failure, so later scans don't wait on the latch.
            ShadowCpuStats.hold = null;
        }
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chargerPluggedInOpensTheChargingLockScreen() throws Exception {
        Home.start();
        Application app = RuntimeEnvironment.getApplication();
        // Sticky state first: 85 % of 100, charging on AC, temperature 300 (30.0 °C). The
        // power-connected broadcast then triggers the lock screen.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 300)
                .putExtra(BatteryManager.EXTRA_LEVEL, 85).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // The lock screen is started from the application context, so that shadow records it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), started.getComponent().getClassName());

        BatteryActivity lock = Robolectric.buildActivity(BatteryActivity.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("85%", text(lock, R.id.battery_charging_percent));
        assertEquals("Full in 15 min", text(lock, R.id.battery_charging_time));
        // 85 % lights the fast and the continuous stage, not the trickle one.
        int lit = app.getResources().getColor(R.color.battery_level_high);
        assertEquals(lit, ((TextView) lock.findViewById(R.id.battery_progress_continuous)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) lock.findViewById(R.id.battery_progress_trickle)).getCurrentTextColor());
        assertEquals(BatteryHelper.formatCurrentTime(lock), text(lock, R.id.battery_time));

        // Swiping the swipe-back layout through Home.swipe finishes the lock screen.
        Home.swipe(lock, lock.getSwipeBackLayout(), -0.6f);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void screenOffOpensTheSimpleLockScreen() throws Exception {
        Home.start();
        Application app = RuntimeEnvironment.getApplication();
        // Sticky battery state at 60 °C and level 50, which gives the "50%" checked below.
        batteryTemperature(app, 60);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleLockerActivity.class.getName(), started.getComponent().getClassName());

        SimpleLockerActivity lock = Robolectric.buildActivity(SimpleLockerActivity.class, started).setup().visible().get();
        // Waits up to 100 rounds of 10 ms while the CPU ring still reads "10%".
        for (int i = 0; i < 100 && text(lock, R.id.simple_locker_cup_pb_tv).equals("10%"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(BatteryHelper.formatCurrentTime(lock), text(lock, R.id.simple_locker_time));
        assertEquals(BatteryHelper.formatCurrentDateTime(lock), text(lock, R.id.simple_locker_date));
        assertEquals("50%", text(lock, R.id.simple_locker_cup_battery_pb_tv));
        assertTrue(text(lock, R.id.simple_locker_cup_pb_tv).matches("\\d+%"));
        int shown = (int) TemperatureManager.getInstance(app).getCurrentTemperature();
        // Allows one degree either side of the TemperatureManager reading; e.g. 60 accepts 59, 60
        // or 61 followed by ˚C.
        assertTrue(text(lock, R.id.simple_locker_temp_pb_tv).matches("(" + (shown - 1) + "|" + shown + "|" + (shown + 1) + ")˚C"));
        assertEquals("Slide to unlock", text(lock, R.id.unlock_tips_text));

        // A tap on the temperature ring opens the cooler scan with the temperature as a float.
        lock.findViewById(R.id.simple_locker_temp_pb).performClick();
        Intent scan = shadowOf(lock).getNextStartedActivity();
        assertEquals(CpuScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getFloatExtra("temperature", 0) > 38);

        // The camera shortcut slides the screen aside and opens the camera over the lock.
        lock.getCameraView().performClick();
        Home.frames(lock, 60);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(lock).getNextStartedActivity().getAction());
        // The camera opens over the lock, which stays open until the swipe.
        assertTrue(!lock.isFinishing());

        Home.swipe(lock, lock.getSwipeBackLayout(), -0.6f);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void quickSwitchesToggleWifiTorchBrightnessRingerDataAndOpenSettings() throws Exception {
        ZenriNor home = Home.start().get();
        CameraManager cameras = home.getSystemService(CameraManager.class);
        // Registers camera "0" so the torch switch has a camera to switch on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ViewGroup row = (ViewGroup) placeWidget(home, SwitcherWidget.class, 0, 3).getChildAt(0);
        WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts enabled so the first tap has to turn it off.
        wifi.setWifiEnabled(true);
        row.getChildAt(0).performClick();
        assertEquals(false, wifi.isWifiEnabled());

        View torch = row.getChildAt(1);
        torch.performClick();
        assertTrue(torch.isSelected());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        torch.performClick();
        assertTrue(!torch.isSelected());

        ContentResolver settings = home.getContentResolver();
        // Each tap steps manual brightness (mode 0) through 70, 150 and 250; the fourth tap sets
        // mode 1, automatic.
        int[] expected = {70, 150, 250};
        for (int value : expected) {
            row.getChildAt(2).performClick();
            assertEquals(value, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
            assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        }
        row.getChildAt(2).performClick();
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));

        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // Starts from normal so the tap's move to vibrate is visible.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        row.getChildAt(3).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // Mobile data can't be switched by an app here: the data usage settings open instead.
        row.getChildAt(4).performClick();
        // The data usage screen is started from the application context, unlike the settings
        // screen below.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        row.getChildAt(5).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    static void send(Context context, Intent broadcast) {
        // The looper runs after sending, so receivers have run when this returns.
        context.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog awaitDialog(ZenriNor home) throws InterruptedException {
        // Waits until a dialog exists and is showing, at most 400 rounds of 5 ms plus 5 frames;
        // after that it returns whatever dialog there is, or null.
        for (int i = 0; i < 400 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(5);
            Home.frames(home, 5);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void boostGestureAndSpeedupNotificationTapTheWidget() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        // At 90 % use, the three seconds of looper time below let the widget post its
        // notification.
        useMemory(home, 90);
        placeWidget(home, SpeedupWidget.class, 0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(20002));  // the speed-up notification

        // The two-finger upward swipe on the drag layer starts a boost like a widget tap.
        home.getDragLayerWrapper().onTwoFingerSwipeUp();
        Dialog result = awaitDialog(home);
        assertTrue(result.isShowing());
        Home.frames(home, 100);
        result.dismiss();

        Thread.sleep(3100); // the widget takes no tap within 3 s of the last boost (wall clock)
        // A new intent with these extras reaches the home as a tap on the notification would, and
        // that tap removes notification 20002.
        controller.newIntent(new Intent(home, ZenriNor.class).putExtra("click_action", "speedup")
                .putExtra("message_from", "local"));
        assertTrue(awaitDialog(home).isShowing());
        assertNull(shadowOf(nm).getNotification(20002));
    }

    @Test
    public void lockScreensFollowTheirSettingsAndTheCoolerShowsTheResultSoonAfterAClean() throws Exception {
        ZenriNor home = Home.start().get();
        Application app = RuntimeEnvironment.getApplication();
        // With both lock screens switched off, the power-connected and screen-off broadcasts start
        // nothing.
        BatteryPrefs.setBooleanPref(app, "settings_battery_lock_key", false);
        BatteryPrefs.setBooleanPref(app, "simple_locker_open_key", false);
        send(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        send(app, new Intent(Intent.ACTION_SCREEN_OFF));
        // During a call the smart locker stays away even when it is on.
        BatteryPrefs.setBooleanPref(app, "simple_locker_open_key", true);
        // Off-hook while the screen turns off, then idle again afterwards.
        send(app, new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_OFFHOOK));
        send(app, new Intent(Intent.ACTION_SCREEN_OFF));
        send(app, new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_IDLE));
        // No activity was started by any broadcast above.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // A clean one minute ago makes the cooler widget's tap open the result screen at once
        // instead of a scan.
        NetworkUtils.putValue(app, LauncherApp.getPreferencesName(), "clear_time", System.currentTimeMillis() - 60000);
        placeWidget(home, CoolerWidget.class, 1, 3).getChildAt(0).performClick();
        Intent result = shadowOf(home).getNextStartedActivity();
        assertEquals(CoolResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives animAction 99 in this case.
        assertEquals(99, result.getIntExtra("animAction", 0));
    }
}
