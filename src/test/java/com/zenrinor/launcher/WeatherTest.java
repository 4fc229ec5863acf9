/*
 * Robolectric tests drive the launcher's weather features end to end, from the home screen's strip
 * and date-time widgets through the weather screen, its drawer, city search and city settings.
 * home() starts StubServers, starts the home screen, creates WeatherService by hand and waits
 * until the strip shows a temperature. Each test then clicks views and checks the text they show,
 * the "city_list" preference and the count of requests in servers.seen. Work that the servers'
 * threads post is waited for with until(), which pumps the main looper. Tests that seed cities
 * call storeCities before home(), because the list is read when the weather starts.
 */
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

    /**
     * Runs after each test, so the next test does not begin from whatever AppState held when this
     * one ended.
     */
    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    /** Runs the main looper until the condition holds (the stand-in servers answer on other threads). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time, 10 000 ms from the call. A condition that is already true
        // skips the loop entirely.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Runs the tasks the server threads posted to the main looper so far. The sleep then
            // gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop flushes work the last pass posted. If the deadline ran out
        // first, the assertion fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts of every view with this id under root. */
    static java.util.List<String> texts(View root, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Only TextViews contribute. A view with the id that is not a TextView is skipped, but its
        // children are still searched.
        if (root.getId() == id && root instanceof TextView) out.add(String.valueOf(((TextView) root).getText()));
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            // Depth-first recursion, so the texts come in the order of a pre-order walk of the
            // tree.
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i), id));
        }
        return out;
    }

    /** The row of the list whose view with this id shows the text. */
    static View row(android.view.ViewGroup list, int id, String text) {
        // Only children currently attached to the list are searched, which for a RecyclerView
        // means laid-out rows only. The first row in child order whose subtree has the text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), id).contains(text)) return list.getChildAt(i);
        }
        // The AssertionError fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }

    /** The stored city list (id###name###lon###lat, joined by ___) that the weather model reads at its start. */
    static void storeCities(String cities) {
        // commit() writes synchronously, so the list is on disk before home() starts the weather.
        // Mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences(LauncherApp.getPreferencesName(), 0).edit()
                .putString("city_list", cities).commit();
    }

    /**
     * Returns "" when no list was ever stored.
     */
    static String storedCities() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LauncherApp.getPreferencesName(), 0)
                .getString("city_list", "");
    }

    /**
     * The id __current_city is the one these tests give to the first, located city. OSLO and
     * DENVER reuse their name as id.
     */
    static final String LISBON = "__current_city###Lisbon###-9.1393###38.7223";
    static final String OSLO = "Oslo###Oslo###10.7522###59.9139";
    static final String DENVER = "Denver###Denver###-104.9903###39.7392";

    /**
     * findViewById returns the first match in the subtree. A non-TextView fails the cast, and a
     * missing id fails on null.
     */
    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The home screen once the weather strip shows the weather of the place the IP-location server gives. */
    static ActivityController<ZenriNor> home() throws Exception {
        // Started before the home screen, so the location and weather requests made at startup
        // reach the servers.
        StubServers.start();
        ActivityController<ZenriNor> controller = Home.start();
        // The strip binds WeatherService with BIND_AUTO_CREATE; Robolectric records the binding but, unlike the
        // system, does not create the service: this does.
        Robolectric.buildService(WeatherService.class).create();
        // Only the first weather_linearlayout in the workspace is watched.
        View strip = controller.get().getWorkspace().findViewById(R.id.weather_linearlayout);
        // A trailing degree sign is the test's sign that a temperature has arrived, as in
        // "Overcast 67°".
        until(() -> text(strip, R.id.condition_des).endsWith("°"));
        return controller;
    }

    /** Taps the weather strip and opens the screen it asks for. */
    static WeatherActivity openWeather(ZenriNor home) throws Exception {
        home.getWorkspace().findViewById(R.id.weather_linearlayout).findViewById(R.id.condition_des).performClick();
        // Robolectric records started intents rather than launching them. getNextStartedActivity
        // pops the oldest one.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the popped intent, so it sees whatever extras the strip put in.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup().visible().get();
        // The city page's list appears only after the weather is bound, hence the wait.
        until(() -> weather.findViewById(R.id.list_weather) != null);
        return weather;
    }

    @Test
    public void dateTimeWidgetsShowTheWeatherAndOpenClockCalendarAndWeather() throws Exception {
        ComponentName clock = new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock");
        ComponentName calendar = new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity");
        // Registering both components lets the app resolve them, so the widget's clicks can start
        // them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(clock);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(calendar);
        ActivityController<ZenriNor> controller = home();
        ZenriNor home = controller.get();
        View widget = home.getWorkspace().findViewById(R.id.e_datetime);
        // One or two hour digits, then two minute digits, e.g. "9:05" or "21:05".
        assertTrue(text(widget, R.id.swidget_datetime_time).matches("\\d{1,2}:\\d\\d"));
        // Lisbon (127.0.0.1 in the IP-location data), 19.4 °C = 67 °F: Fahrenheit is the default in the US locale.
        assertEquals("Overcast 67°", text(home.getWorkspace(), R.id.condition_des));

        widget.findViewById(R.id.swidget_datetime_time).performClick();
        // Each click records one intent, popped in click order.
        assertEquals(clock, shadowOf(home).getNextStartedActivity().getComponent());
        widget.findViewById(R.id.swidget_datetime_date).performClick();
        assertEquals(calendar, shadowOf(home).getNextStartedActivity().getComponent());

        // The other two variants, placed on a second page; the home screen comes back and binds them.
        LauncherModel model = home.getModel();
        // Adds screen id 2, the screenId both items below use.
        model.addScreenToDatabase(2, 1);
        FolderItemInfo two = new FolderItemInfo(DataTimeWidgetTwo.class.getName());
        FolderItemInfo three = new FolderItemInfo(DataTimeWidgetThree.class.getName());
        // Both items sit on desktop screen 2 and span 4×1. Two is at cell (0,0) and Three at
        // (0,1), so they stack without overlapping.
        two.container = three.container = ItemInfo.CONTAINER_DESKTOP;
        two.screenId = three.screenId = 2;
        two.spanX = three.spanX = 4;
        two.spanY = three.spanY = 1;
        two.cellX = two.cellY = three.cellX = 0;
        three.cellY = 1;
        model.addItemToDatabase(two);
        model.addItemToDatabase(three);
        // The first home screen is destroyed so that the new one loads its items, including the
        // two added rows, from the database.
        controller.pause().stop().destroy();
        // Launched the way a home press would launch it.
        ActivityController<ZenriNor> again = Robolectric.buildActivity(ZenriNor.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().visible();
        Home.waitForBinding(again.get());
        CellLayout page = again.get().getWorkspace().getScreenWithId(2);
        // Cell (0,1) holds Three, so this is Three's own strip.
        View stripThree = page.getChildAt(0, 1).findViewById(R.id.weather_linearlayout);
        assertEquals("Overcast 67°", text(page.getChildAt(0, 0), R.id.condition_des));
        assertEquals("Overcast 67°", text(stripThree, R.id.condition_des));
        assertEquals("Lisbon", text(stripThree, R.id.location));
        // Coming back to the home screen (over a second after the last start) restarts the condition animation:
        // the cloud grows in again from nothing.
        View cloud = stripThree.findViewById(R.id.weather_base_top);
        // Once the first start's animation has finished, the cloud is fully opaque.
        assertEquals(1f, cloud.getAlpha(), 0f);
        // 1100 ms puts this resume past the one-second gap the comment above names.
        Thread.sleep(1100);
        again.pause().resume();
        // The resume resets the cloud to transparent, and 60 frames grow it back to 1.
        assertEquals(0f, cloud.getAlpha(), 0f);
        Home.frames(again.get(), 60);
        assertEquals(1f, cloud.getAlpha(), 0f);

        stripThree.performClick();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherScreenHasAPagePerCityAndItsDrawerJumpsDeletesAndSwitchesUnitAndAnimation() throws Exception {
        // Three cities give three pager pages, in stored order.
        storeCities(LISBON + "___" + OSLO + "___" + DENVER);
        WeatherActivity weather = openWeather(home().get());
        android.support.v4.view.ViewPager pager = weather.findViewById(R.id.weather_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Lisbon", text(weather.getWindow().getDecorView(), R.id.city_name));

        ((android.support.v4.widget.DrawerLayout) weather.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START);
        android.support.v7.widget.RecyclerView drawer = weather.findViewById(R.id.abc_weather_rv);
        row(drawer, R.id.drawer_city_name, "Oslo").performClick();
        // Oslo is the second stored city, so its page is index 1.
        until(() -> pager.getCurrentItem() == 1);
        assertEquals("Oslo", text(weather.getWindow().getDecorView(), R.id.city_name));
        // Fahrenheit by default: -3.2 × 9/5 + 32 = 26.24, shown as 26°.
        until(() -> texts(pager, R.id.curr_temp).contains("26°"));   // Oslo: -3.2 °C

        row(drawer, R.id.drawer_city_name, "Denver").findViewById(R.id.drawer_city_delete).performClick();
        // Runs the posted update, so the adapter and preference reflect the delete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        // Denver is dropped and the others keep their order, joined by ___ with no trailing
        // separator.
        assertEquals(LISBON + "___" + OSLO, storedCities());

        row(drawer, R.id.drawer_parent_title, "Temperature unit").findViewById(R.id.drawer_parent_temp_c).performClick();
        // In Celsius the same -3.2 °C shows as -3°.
        until(() -> texts(pager, R.id.curr_temp).contains("-3°"));
        assertTrue(com.zenrinor.launcher.weather.WeatherModel.getInstance().isCelsius(weather));

        // A single click leaves both the preference and the row's switch off.
        row(drawer, R.id.drawer_parent_title, "Weather animation").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, com.zenrinor.launcher.preference.LauncherPreference.getInstance().isWeatherAnim());
        assertEquals(false, ((android.widget.Checkable) row(drawer, R.id.drawer_parent_title, "Weather animation")
                .findViewById(R.id.drawer_parent_switch)).isChecked());

        // start() hands back the servers object. Its seen list records requests, so the count
        // before the refresh is the baseline.
        StubServers servers = StubServers.start();
        int asked = servers.seen.size();
        // The id weather_refresh also names the page's SwipeRefreshLayout (see the pull test), so
        // only the ImageViews, which are the buttons, are clicked.
        for (View refresh : views(pager, R.id.weather_refresh)) if (refresh instanceof android.widget.ImageView) refresh.performClick();
        until(() -> "Weather updated".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // At least one more request proves the refresh went out to the servers.
        assertTrue(servers.seen.size() > asked);
    }

    /**
     * Unlike texts(), this collects every view with the id, whatever its type, in the same
     * pre-order.
     */
    static java.util.List<View> views(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(views(g.getChildAt(i), id));
        }
        return out;
    }

    @Test
    public void cityPageShowsConditionsAlertsAndTheSevenDayStripAndRefreshesOnPull() throws Exception {
        // A single current city, so the weather screen has one page.
        storeCities("__current_city###Oslo###10.7522###59.9139");
        WeatherActivity weather = openWeather(home().get());
        View page = weather.findViewById(R.id.list_weather);
        // Alerts come with the weather, so the wait also guarantees the page is filled.
        until(() -> texts(page, R.id.alert).contains("Heavy snow warning"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_weather_warn).getVisibility());
        assertEquals("Snow", text(page, R.id.weather_des));
        // The range is shown in Fahrenheit, the default unit.
        assertEquals("21°~30°", text(page, R.id.rang_temp));

        page.findViewById(R.id.condition_show_more).performClick();
        // The extra condition row is hidden until "show more" is clicked.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_condition_other_two).getVisibility());
        assertEquals("Low", text(page, R.id.uv_value));
        assertEquals("2 mi", text(page, R.id.visibility_value));

        page.findViewById(R.id.weather_warn_close).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ll_weather_warn).getVisibility());
        // Closing the warning stores a positive value under the city name plus "_alerts". The
        // read's default of 0 covers the key being absent.
        assertTrue(com.zenrinor.launcher.weather.WeatherModel.getInstance().getSharePreference(weather)
                .getLong("Oslo_alerts", 0) > 0);

        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page;
        // Position 2 is brought on screen and three frames lay it out, so the seven-day strip's
        // views exist.
        list.scrollToPosition(2);
        Home.frames(weather, 3);
        // The strip is the parent of the tg view. A non-View parent yields null, and the next
        // lines then fail.
        View strip = list.findViewById(R.id.tg).getParent() instanceof View ? (View) list.findViewById(R.id.tg).getParent() : null;
        assertEquals(7, texts(strip, R.id.daily_forecast_weekday).size());
        // Tapping the first day expands its detail part.
        strip.findViewById(R.id.forecast_daily_one).performClick();
        assertEquals(View.VISIBLE, strip.findViewById(R.id.daily_forecast_part_three_ll).getVisibility());
        assertEquals("Chance of Snow", text(strip, R.id.forecast_daily_weather_des));

        // Pull to refresh: a drag down from the top of the page.
        StubServers servers = StubServers.start();
        int asked = servers.seen.size();
        // The page goes back to the top first, since a SwipeRefreshLayout starts a refresh only
        // when its content cannot scroll further up.
        list.scrollToPosition(0);
        Home.frames(weather, 3);
        View refresh = weather.findViewById(R.id.weather_refresh);
        pull(weather, refresh);
        android.support.v4.widget.SwipeRefreshLayout swipe = (android.support.v4.widget.SwipeRefreshLayout) refresh;
        assertTrue(swipe.isRefreshing());
        // The layout calls its listener when the spinner's view animation ends, and Robolectric's drawing does not
        // advance view animations: the end of the pull is handed on here.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        // mListener is a private field of the support library's SwipeRefreshLayout, read by its
        // exact name.
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The onRefresh call must reach the servers, not just set the spinner.
        until(() -> servers.seen.size() > asked);
    }

    /** A finger drags down the view by half its height. */
    static void pull(Activity activity, View view) {
        // The drag starts a quarter of the way down the view, centred horizontally, in window
        // coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y0 = at[1] + view.getHeight() / 4f;
        long down = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves, 20 ms apart, each adding a tenth of half the height. For a view 800 px tall,
        // the finger goes from y0 to y0 + 400 in steps of 40.
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 20,
                    android.view.MotionEvent.ACTION_MOVE, x, y0 + view.getHeight() / 2f * i / 10, 0));
        }
        // The up event comes at 220 ms, at the last move's position. The two frames let the layout
        // react.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 220, android.view.MotionEvent.ACTION_UP,
                x, y0 + view.getHeight() / 2f, 0));
        Home.frames(activity, 2);
    }

    @Test
    public void citySearchAddsACityAndTheCityListIsReorderedAndCutButKeepsTheLastCity() throws Exception {
        // No stored cities, so the list holds only the IP-located Lisbon.
        WeatherActivity weather = openWeather(home().get());
        // clickMenuItem delivers the item to the activity's options-item handling as a tap would.
        shadowOf(weather).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(weather).getNextStartedActivity();
        // The search screen's class is taken from the intent, so the test does not name it.
        Activity search = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().visible().get();
        android.widget.ListView results = search.findViewById(R.id.list_view);
        ((TextView) search.findViewById(R.id.edittext)).setText("atlantis");
        // A name with no match shows the no-such-city view.
        until(() -> search.findViewById(R.id.tv_no_such_city).getVisibility() == View.VISIBLE);
        ((TextView) search.findViewById(R.id.edittext)).setText("portland");
        until(() -> results.getAdapter().getCount() == 2);
        // Of the two results, index 1 is the one in Maine.
        assertEquals("Portland,Maine,United States", results.getAdapter().getItem(1));
        // Passes no view, with position 1 and id 1, to the list's item-click listener.
        results.performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pager = weather.findViewById(R.id.weather_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The picked city is appended after Lisbon, with its name as id and lon before lat.
        assertTrue(storedCities().endsWith("Portland###Portland###-70.2568###43.6591"));

        weather.findViewById(R.id.edit_city).performClick();
        Activity settings = Robolectric.buildActivity(com.zenrinor.launcher.weather.setting.WeatherSettingActivity.class,
                shadowOf(weather).getNextStartedActivity()).setup().visible().get();
        com.mobeta.android.dslv.DragSortListView cities = settings.findViewById(R.id.dslv);
        // The list's drag and its remove animation step themselves with zero-delay posts, which Robolectric's
        // paused looper runs for ever: the drop and the remove are handed to the listeners the screen gave the list.
        ((com.mobeta.android.dslv.DragSortListView.DropListener) field(cities, "mDropListener")).drop(1, 0);
        assertTrue(storedCities().startsWith("Portland###"));
        assertEquals("Portland", ((TextView) cities.getAdapter().getView(0, null, cities).findViewById(R.id.city_name)).getText());
        com.mobeta.android.dslv.DragSortListView.RemoveListener remove =
                (com.mobeta.android.dslv.DragSortListView.RemoveListener) field(cities, "mRemoveListener");
        // After the drop, Lisbon sits at index 1.
        remove.remove(1);
        assertEquals(1, cities.getAdapter().getCount());
        assertEquals("Portland###Portland###-70.2568###43.6591", storedCities());
        remove.remove(0);
        // Removing the only city is refused with a toast and leaves the adapter as it was.
        assertEquals("The last city cannot be removed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, cities.getAdapter().getCount());
    }

    static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own runtime class. A field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void currentCityComesFromTheLocationProviderAndTheTenMinuteTickRefreshesStaleWeather() throws Exception {
        // Without the location permission the home screen located the current city by IP (Lisbon, see above).
        ZenriNor home = home().get();
        // The permission is granted after home() has already located the city by IP.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the simulated fix to be reported.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        WeatherActivity weather = openWeather(home);
        android.location.Location denver = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        denver.setLatitude(39.74);
        denver.setLongitude(-104.99);
        // The fix is stamped with the current time.
        denver.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(denver);
        until(() -> "Denver".equals(text(weather.getWindow().getDecorView(), R.id.city_name)));
        // The located coordinates are stored as given, lon -104.99 then lat 39.74.
        assertTrue(storedCities().endsWith("###-104.99###39.74"));

        // The service's timer posts its tick every 10 minutes; 31 minutes on, the weather is stale and is fetched again.
        com.zenrinor.launcher.weather.WeatherModel.getInstance().getWeather(0).lastUpdate -= 31 * 60 * 1000;
        StubServers servers = StubServers.start();
        int asked = servers.seen.size();
        ((android.os.Handler) field(WeatherService.getInstance(), "mHandler")).sendEmptyMessage(0);
        until(() -> servers.seen.size() > asked);
        // The request path puts latitude first (39.74,-104.99), the reverse of the stored order.
        assertTrue(servers.seen.get(asked).path.endsWith("/q/39.74,-104.99.json"));
    }

    @Test
    public void aPlaceTheWeatherServerDoesNotKnowShowsThatNoWeatherIsAvailable() throws Exception {
        // Atlantis is the second page.
        storeCities("__current_city###Lisbon###-9.1393###38.7223___Atlantis###Atlantis###-30.0###31.0");
        WeatherActivity weather = openWeather(home().get());
        ((android.support.v4.view.ViewPager) weather.findViewById(R.id.weather_pager)).setCurrentItem(1);
        // Both the error text and a shown location_error view are required, so text in a hidden
        // view does not pass.
        until(() -> texts(weather.findViewById(R.id.weather_pager), R.id.error_tips)
                .contains("Weather information is not available right now.")
                && views(weather.findViewById(R.id.weather_pager), R.id.location_error).stream().anyMatch(View::isShown));
    }
}
