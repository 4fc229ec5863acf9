package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.swidget.datetime.DataTimeWidgetThree;
import com.zenrinor.launcher.swidget.datetime.DataTimeWidgetTwo;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.launcher.weather.WeatherService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    /** Runs the main looper until the condition holds (the stand-in servers answer on other threads). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The home screen once the weather strip shows the weather of the place the IP-location server gives. */
    static ActivityController<ZenriNor> home() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServers.start();
        ActivityController<ZenriNor> controller = Home.start();
        // The strip binds WeatherService with BIND_AUTO_CREATE; Robolectric records the binding but, unlike the
        // system, does not create the service: this does.
        Robolectric.buildService(WeatherService.class).create();
        View strip = controller.get().getWorkspace().findViewById(R.id.weather_linearlayout);
        until(() -> text(strip, R.id.condition_des).startsWith("Overcast"));
        return controller;
    }

    /** Taps the weather strip and opens the screen it asks for. */
    static WeatherActivity openWeather(ZenriNor home) throws Exception {
        home.getWorkspace().findViewById(R.id.weather_linearlayout).findViewById(R.id.condition_des).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup().visible().get();
        until(() -> weather.findViewById(R.id.list_weather) != null);
        return weather;
    }

    @Test
    public void dateTimeWidgetsShowTheWeatherAndOpenClockCalendarAndWeather() throws Exception {
        ComponentName clock = new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock");
        ComponentName calendar = new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(clock);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(calendar);
        ActivityController<ZenriNor> controller = home();
        ZenriNor home = controller.get();
        View widget = home.getWorkspace().findViewById(R.id.e_datetime);
        assertTrue(text(widget, R.id.swidget_datetime_time).matches("\\d{1,2}:\\d\\d"));
        // Lisbon (127.0.0.1 in the IP-location data), 19.4 °C = 67 °F: Fahrenheit is the default in the US locale.
        assertEquals("Overcast 67°", text(home.getWorkspace(), R.id.condition_des));

        widget.findViewById(R.id.swidget_datetime_time).performClick();
        assertEquals(clock, shadowOf(home).getNextStartedActivity().getComponent());
        widget.findViewById(R.id.swidget_datetime_date).performClick();
        assertEquals(calendar, shadowOf(home).getNextStartedActivity().getComponent());

        // The other two variants, placed on a second page; the home screen comes back and binds them.
        LauncherModel model = home.getModel();
        model.addScreenToDatabase(2, 1);
        FolderItemInfo two = new FolderItemInfo(DataTimeWidgetTwo.class.getName());
        FolderItemInfo three = new FolderItemInfo(DataTimeWidgetThree.class.getName());
        two.container = three.container = ItemInfo.CONTAINER_DESKTOP;
        two.screenId = three.screenId = 2;
        two.spanX = three.spanX = 4;
        two.spanY = three.spanY = 1;
        two.cellX = two.cellY = three.cellX = 0;
        three.cellY = 1;
        model.addItemToDatabase(two);
        model.addItemToDatabase(three);
        controller.pause().stop().destroy();
        ActivityController<ZenriNor> again = Robolectric.buildActivity(ZenriNor.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().visible();
        Home.waitForBinding(again.get());
        CellLayout page = again.get().getWorkspace().getScreenWithId(2);
        View stripThree = page.getChildAt(0, 1).findViewById(R.id.weather_linearlayout);
        assertEquals("Overcast 67°", text(page.getChildAt(0, 0), R.id.condition_des));
        assertEquals("Overcast 67°", text(stripThree, R.id.condition_des));
        assertEquals("Lisbon", text(stripThree, R.id.location));
        // Coming back to the home screen (over a second after the last start) restarts the condition animation:
        // the cloud grows in again from nothing.
        View cloud = stripThree.findViewById(R.id.weather_base_top);
        assertEquals(1f, cloud.getAlpha(), 0f);
        Thread.sleep(1100);
        again.pause().resume();
        assertEquals(0f, cloud.getAlpha(), 0f);
        Home.frames(again.get(), 60);
        assertEquals(1f, cloud.getAlpha(), 0f);

        stripThree.performClick();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
