package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.notification.NotificationListener;
import com.zenrinor.launcher.notification.push.MyFirebaseInstanceIDService;
import com.zenrinor.launcher.notification.push.MyFirebaseMessagingService;
import com.zenrinor.launcher.notification.push.NotificationBroadcastReceiver;
import com.zenrinor.launcher.notification.push.NotificationReceiveActivity;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.notification.push.PushSettings;
import com.zenrinor.launcher.preference.LauncherNotificationActivity;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.setdefault.DefaultLauncherResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void newReminderState() throws Exception {
        // the set-default reminder counts its posts per process
        for (String name : new String[] {"setDefaultNotified", "setDefaultReminderCount"}) {
            Field f = NotificationUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.endsWith("Count") ? (Object) 0 : null);
        }
    }

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    private static NotificationManager nm() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification shown(int id) {
        return shadowOf(nm()).getNotification(id);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A tap: the pending intent opens NotificationReceiveActivity, which hands its extras to the launcher. */
    private static void tap(ActivityController<ZenriNor> home, PendingIntent pending) throws Exception {
        pending.send();
        Intent receive = next();
        assertEquals(NotificationReceiveActivity.class.getName(), receive.getComponent().getClassName());
        Robolectric.buildActivity(NotificationReceiveActivity.class, receive).create();
        Intent launcher = next();
        assertEquals(ZenriNor.class.getName(), launcher.getComponent().getClassName());
        home.newIntent(launcher);
    }

    /** Another home app, which the system resolves first: this launcher is not the default one. */
    private static void anotherHomeIsDefault() {
        ComponentName other = new ComponentName("com.example.otherhome", "com.example.otherhome.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    private static void waitFor(ZenriNor home, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Home.frames(home, 1);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void localNotificationsFollowTheirPushSettingsAndATapOpensTheTargetThroughTheLauncher() throws Exception {
        anotherHomeIsDefault();
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        // not the default home: the reminder, whose tap opens the default-launcher chooser
        Notification reminder = shown(20000);
        assertEquals(home.getString(R.string.set_default_notify_title), reminder.extras.getString(Notification.EXTRA_TITLE));
        tap(controller, reminder.contentIntent);
        assertEquals(DefaultLauncherResolver.class.getName(), next().getComponent().getClassName());

        // the battery at 40 °C (as the cooler widget checks it): at most once in 12 hours; a tap opens the cooler
        home.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 400));
        Home.frames(home, 1);
        NotificationUtils.checkTemperature(home);
        Notification hot = shown(20011);
        nm().cancel(20011);
        NotificationUtils.checkTemperature(home);
        assertNull(shown(20011));
        tap(controller, hot.contentIntent);
        Intent cooler = next();
        assertEquals(CpuScanActivity.class.getName(), cooler.getComponent().getClassName());
        assertTrue(cooler.getFloatExtra("temperature", 0) > 38);

        // memory at 85 % (as the speed-up widget checks it): nothing while its push setting is off, then once a day
        PushSettings settings = PushSettings.getInstance(home);
        settings.setMemoryCleanEnabled(home, false);
        NotificationUtils.checkSpeedup(home, 85.6f);
        assertNull(shown(20002));
        settings.setMemoryCleanEnabled(home, true);
        NotificationUtils.checkSpeedup(home, 85.6f);
        assertNotNull(shown(20002));
        nm().cancel(20002);
        NotificationUtils.checkSpeedup(home, 90f);
        assertNull(shown(20002));
    }

    @Test
    public void theReminderShowsTwiceAtMostAndTheBroadcastPathAlsoReachesTheLauncher() throws Exception {
        anotherHomeIsDefault();
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        assertNotNull(shown(20000));
        // cleared (as a tap does) and shown again with the second text, then never a third time
        NotificationUtils.resetSetDefaultState();
        nm().cancelAll();
        controller.pause().resume();
        assertEquals(home.getString(R.string.set_default_notify_title_for_second),
                shown(20000).extras.getString(Notification.EXTRA_TITLE));
        NotificationUtils.resetSetDefaultState();
        nm().cancelAll();
        controller.pause().resume();
        assertNull(shown(20000));

        new NotificationBroadcastReceiver().onReceive(home, new Intent().putExtra("click_action", "tools_settings"));
        Intent settings = next();
        assertEquals("com.zenrinor.launcher.preference.SettingsActivity", settings.getComponent().getClassName());
        assertEquals("settings_value", settings.getStringExtra("settings_key"));
        assertEquals(ZenriNor.class.getName(), next().getComponent().getClassName());
    }

    private static Intent push(String icon) {
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Summer sale")
                .putExtra("gcm.notification.body", "Every theme at half price")
                .putExtra("click_action", "url")
                .putExtra("data", "https://www.example.com/sale")
                .putExtra("icon_large", icon);
    }

    @Test
    public void aPushShowsItsTitleTextAndFetchedIconAndATapOpensItsLinkAndATokenRefreshIsLogged() throws Exception {
        StubServers.start();
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        nm().cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onStartCommand(push("http://img.push-cdn.example/icons/sale.png"), 0, 1);
        waitFor(home, () -> !shadowOf(nm()).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals("Summer sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Every theme at half price", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the server's "sale" icon is #E53935
        Bitmap icon = ((BitmapDrawable) n.getLargeIcon().loadDrawable(home)).getBitmap();
        assertEquals(0xffe53935, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

        tap(controller, n.contentIntent);
        Intent link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/sale", link.getDataString());

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get()
                .onStartCommand(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 1);
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").stream()
                .anyMatch(l -> l.msg.matches("Refreshed token: [0-9a-f]{32}")));
    }

    @Test
    public void aPushWithAnIconTheServerLacksShowsTheAppIconAndOneWithoutAKnownActionShowsNothing() throws Exception {
        StubServers.start();
        ZenriNor home = Home.start().get();
        nm().cancelAll();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onStartCommand(push("http://img.push-cdn.example/icons/none.png").putExtra("click_action", "coupon"), 0, 1);
        service.onStartCommand(push("http://img.push-cdn.example/icons/none.png"), 0, 2);
        waitFor(home, () -> !shadowOf(nm()).getAllNotifications().isEmpty());
        Home.frames(home, 10);
        assertEquals(1, shadowOf(nm()).getAllNotifications().size());
        Bitmap icon = ((BitmapDrawable) shadowOf(nm()).getAllNotifications().get(0).getLargeIcon().loadDrawable(home)).getBitmap();
        Bitmap logo = BitmapFactory.decodeResource(home.getResources(), R.drawable.ic_logo_notify);
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    /** The top picture of a toggle in the notification's view. */
    private static int toggle(ZenriNor home, Notification n, int id) {
        View bar = n.contentView.apply(home, null);
        Drawable d = ((TextView) bar.findViewById(id)).getCompoundDrawables()[1];
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int picture(ZenriNor home, int res) {
        Bitmap b = BitmapFactory.decodeResource(home.getResources(), res);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void theSwitcherNotificationTogglesTheTorchThroughTheLauncherAndIsReleasedWithIt() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        Notification switcher = shown(20003);
        assertTrue((switcher.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue(picture(home, R.drawable.notification_tools_flashlight_off)
                != picture(home, R.drawable.swidget_switcher_flashlight_enable));
        assertEquals(picture(home, R.drawable.notification_tools_flashlight_off), toggle(home, switcher, R.id.tools_flashlight));

        shadowOf((CameraManager) home.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        switcher.contentView.apply(home, null).findViewById(R.id.tools_flashlight).performClick();
        Intent receive = next();
        assertEquals("tools_flashlight", receive.getStringExtra("click_action"));
        Robolectric.buildActivity(NotificationReceiveActivity.class, receive).create();
        controller.newIntent(next());
        assertEquals(picture(home, R.drawable.swidget_switcher_flashlight_enable),
                toggle(home, shown(20003), R.id.tools_flashlight));

        assertTrue(!shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).isEmpty());
    }

    @Test
    public void theSwitcherTorchStaysOffWhenTheTorchCannotBeLit() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        // no camera "0": the torch cannot be lit
        shown(20003).contentView.apply(home, null).findViewById(R.id.tools_flashlight).performClick();
        Robolectric.buildActivity(NotificationReceiveActivity.class, next()).create();
        controller.newIntent(next());
        assertEquals(picture(home, R.drawable.notification_tools_flashlight_off),
                toggle(home, shown(20003), R.id.tools_flashlight));
    }

    @Test
    public void theSwitcherIsNotShownWhenItsPushSettingIsOff() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_notification_tools", false).commit();
        Home.start();
        assertNull(shown(20003));
    }

    /** Stand-in for the system's call log: a calls table, queried with the caller's selection. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, type INTEGER, new INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("calls", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("calls", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static void call(int type, int isNew) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.NEW, isNew);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** The number an icon draws on its count disc, or null when it draws no disc. */
    private static String drawnCount(View icon) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888));
        icon.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        return drawn.hasDrawnCircle() ? drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text : null;
    }

    @Test
    public void theAppsChosenInTheNotificationSettingsShowTheirUnreadCountsOnTheirIcons() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a phone app (the dialer), its call log, and notification access for the launcher
        Home.installApp("com.example.phone", "Phone");
        ComponentName dial = new ComponentName("com.example.phone", "com.example.phone.Dial");
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dial);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dial, filter);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();

        // a double tap on the desktop, set to open the notification settings
        LauncherPreference prefs = LauncherPreference.getInstance();
        prefs.setRecordGesture(prefs.getRecordGesture().replace("\"pref_double_tap\":\"no_gesture\"",
                "\"pref_double_tap\":\"open_notification_bar\""));
        View desk = home.getWorkspace();
        int[] at = new int[2];
        desk.getLocationInWindow(at);
        float x = at[0] + desk.getWidth() / 2f, y = at[1] + desk.getHeight() * 0.85f;
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
            Home.frames(home, 3);
        }
        Intent open = next();
        assertEquals(LauncherNotificationActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<LauncherNotificationActivity> settings =
                Robolectric.buildActivity(LauncherNotificationActivity.class, open).setup().visible();
        android.support.v7.widget.RecyclerView list = settings.get().findViewById(R.id.notification_recycle_view);
        Home.frames(settings.get(), 2);
        // the phone app is chosen at first; Mail is ticked now (the launcher has notification access)
        android.widget.CheckedTextView phoneRow = null, mailRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.CheckedTextView row = list.getChildAt(i).findViewById(R.id.checkbox);
            if ("Phone".equals(row.getText().toString())) phoneRow = row;
            if ("Mail".equals(row.getText().toString())) mailRow = row;
        }
        assertTrue(phoneRow.isChecked());
        ((View) mailRow.getParent()).performClick();
        assertTrue(mailRow.isChecked());
        settings.pause().stop();
        controller.pause().resume();

        // a missed call (and one already seen), two mails and a camera notice
        call(CallLog.Calls.MISSED_TYPE, 1);
        call(CallLog.Calls.MISSED_TYPE, 0);
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        for (String pkg : new String[] {"com.example.mail", "com.example.mail", "com.example.camera"}) {
            shadowOf(listener).addActiveNotification(pkg, pkg.length(), new Notification());
        }
        listener.onNotificationPosted(null);
        Home.frames(home, 2);
        BubbleTextView mail = Home.icon(home.getWorkspace(), "Mail"), phone = Home.icon(home.getWorkspace(), "Phone");
        assertEquals("2", drawnCount(mail));
        assertEquals("1", drawnCount(phone));
        assertNull(drawnCount(Home.icon(home.getWorkspace(), "Camera")));
    }
}
