/*
 * Robolectric tests for the launcher's search page, which opens from a downward swipe on the
 * workspace, a tap on the search bar or a Search shortcut on the desktop. They check the default
 * page (entries, hot words, history) and results for apps, plus contacts and messages read from
 * the Phone provider below. They also cover web suggestions, web search intents, the ten-entry
 * history, hot word refresh, the no-network and no-permission cases, and the bar's voice button
 * and hiding. StubServers starts before every test, and most tests build the home activity through
 * start() and then drive it frame by frame with Home.frames. The view-walking helpers turn what is
 * shown into flat lists of text for comparison.
 */
package com.zenrinor.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.CreateShortcutActivity;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.ShortcutInfo;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SearchTest {
    /**
     * The home activity under test, set by start() or directly by a test. waitFor idles the main
     * looper instead of advancing frames while this is still null.
     */
    private ZenriNor home;

    @Before
    public void servers() throws Exception {
        // Starts StubServers before every test, before any home activity exists.
        StubServers.start();
    }

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    @Test
    public void swipeDownShowsTheDefaultsAndTypingFindsAppsContactsMessagesAndSuggestions() throws Exception {
        grantAndFillThePhone(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        SearchHistory.getInstance(RuntimeEnvironment.getApplication()).addQuery("cat food");
        start();
        swipeDown(home.getWorkspace());
        SearchPage page = home.getSearchPage();
        assertTrue(page.isShown());
        // The default page in display order: the empty input, Cancel, the entry grid under
        // Suggestions, the hot words after Refresh, and the history holding the query added above.
        assertEquals(Arrays.asList("", "Cancel", "Suggestions", "Settings", "Wallpapers", "Themes", "Launcher settings",
                "Trending searches", "Refresh", "Weather this weekend", "Football results", "New phone launch",
                "Easy dinner recipes", "Box office this week", "Search history", "Clear", "cat food"), texts(page));

        // Typing mu matches an app, a contact, a message and web suggestions; waitFor keeps
        // advancing frames until the contact and a suggestion are both shown.
        type(page, "mu");
        waitFor(() -> texts(page).contains("Muriel Lane") && texts(page).contains("music festival"));
        List<String> found = texts(page);
        // Index 8 is removed and checked only for a substring, so the remaining texts can be
        // compared as a fixed list.
        assertTrue(found.remove(8).contains("2023"));
        assertEquals(Arrays.asList("mu", "Cancel", "Apps", "Music", "Contacts", "Muriel Lane", "Messages", "Muriel Lane",
                "Museum tickets for Sunday", "Web", "More", "mu", "music", "music festival"), found);

        // Tapping Music launches that app and closes the page; clearing the input and opening the
        // page again then shows Music under Recent apps.
        tap(row(page, "Music"));
        Home.frames(home, 40);
        assertEquals("com.example.music", lastStarted().getComponent().getPackageName());
        assertFalse(page.isShown());
        type(page, "");
        home.getSearchBar().getChildAt(0).performClick();
        Home.frames(home, 40);
        // subList(2, 5) skips the input's text and Cancel.
        assertEquals(Arrays.asList("Recent apps", "Clear", "Music"), texts(page).subList(2, 5));
    }

    @Test
    public void numbersFindContactsAndAMessageOpensItsConversation() throws Exception {
        grantAndFillThePhone(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        start();
        SearchPage page = openPage();
        // The typed number has spaces and a dash, yet it still finds Muriel Lane, whose number the
        // provider gives both as +1 555-0142 and +15550142; Tom Berg's number does not match.
        type(page, "+1 555-0142");
        waitFor(() -> texts(page).contains("Muriel Lane"));
        assertFalse(texts(page).contains("Tom Berg"));
        tap(row(page, "Muriel Lane"));
        // Tapping the contact opens the contacts URI built from that contact's id, 1.
        assertEquals(Uri.parse("content://com.android.contacts/contacts/1"), lastStarted().getData());

        type(page, "lunch");
        waitFor(() -> texts(page).contains("Lunch at noon?"));
        tap(row(page, "Lunch at noon?"));
        // The opened conversation is 9, the first column of the Lunch at noon? row in the sms
        // data.
        assertEquals(Uri.parse("content://mms-sms/conversations/9"), lastStarted().getData());
    }

    @Test
    public void theSearchShortcutOpensThePageAndWithoutPermissionsNoContactsOrMessagesAreRead() throws Exception {
        // The providers are registered but no permission is granted, so the page must show no
        // contact or message rows.
        grantAndFillThePhone();
        start();
        // Builds a Search shortcut for the .AbcSearch key and binds it to cell (3, 3) of desktop
        // screen 0, where it appears as a workspace icon labelled Search.
        ShortcutInfo search = CreateShortcutActivity.createShortcutInfoForKey(".AbcSearch", home);
        search.container = ItemInfo.CONTAINER_DESKTOP;
        search.screenId = 0;
        search.cellX = 3;
        search.cellY = 3;
        home.bindItems(new ArrayList<ItemInfo>(Arrays.asList(search)));
        Home.frames(home, 2);
        SearchPage page = home.getSearchPage();
        Home.icon(home.getWorkspace(), "Search").performClick();
        Home.frames(home, 40);
        assertTrue(page.isShown());

        GridView entries = page.findViewById(R.id.search_result_gridview);
        // The second grid entry, Wallpapers in the default list, starts an activity whose
        // start_key extra is wallPaper.
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        assertEquals("wallPaper", lastStarted().getStringExtra("start_key"));

        Home.icon(home.getWorkspace(), "Search").performClick();
        Home.frames(home, 40);
        // Web suggestions still arrive, but neither the contact nor the message that match mu is
        // shown.
        type(page, "mu");
        waitFor(() -> texts(page).contains("music festival"));
        assertFalse(texts(page).contains("Muriel Lane"));
        assertFalse(texts(page).contains("Museum tickets for Sunday"));
    }

    @Test
    public void enterOrASuggestionSearchesTheWebAndKeepsTheTenNewestQueries() throws Exception {
        // Installs an activity that handles http and https views, so web search intents resolve to
        // it.
        installBrowser();
        start();
        SearchPage page = openPage();
        type(page, "cat food");
        pressEnter(page);
        // Enter searches the web for the whole query, with spaces encoded as +.
        assertEquals(Uri.parse("https://www.google.com/search?q=cat+food"), lastStarted().getData());

        type(page, "mu");
        waitFor(() -> texts(page).contains("music festival"));
        tap(row(page, "music festival"));
        assertEquals(Uri.parse("https://www.google.com/search?q=music+festival"), lastStarted().getData());
        // History lists the newest query first.
        assertEquals(Arrays.asList("music festival", "cat food"), SearchHistory.getInstance(home).getHistory());

        // Nine more queries make eleven in all; only the ten newest are kept, so cat food drops
        // out and music festival becomes the last entry.
        for (int i = 1; i <= 9; i++) {
            type(page, "query " + i);
            pressEnter(page);
        }
        List<String> history = SearchHistory.getInstance(home).getHistory();
        assertEquals(10, history.size());
        assertEquals("query 9", history.get(0));
        assertEquals("music festival", history.get(9));

        // Emptying the input brings the history back so its Clear button can be tapped; clearing
        // hides the section and saves an empty list in the preferences.
        type(page, "");
        page.findViewById(R.id.web_search_history_clear).performClick();
        assertFalse(page.findViewById(R.id.web_search_history).isShown());
        assertEquals("[]", home.getSharedPreferences(com.zenrinor.launcher.LauncherApp.getPreferencesName(), 0)
                .getString("pref_websearch_history_key", null));
    }

    @Test
    public void hotWordsComeFromTheServerAndRefreshByFives() throws Exception {
        installBrowser();
        start();
        SearchPage page = openPage();
        View refresh = page.findViewById(R.id.refresh_hot_pot);
        // Each Refresh replaces the shown words with a group of five, and two refreshes bring the
        // first group back.
        assertEquals("Weather this weekend", hotWords(page).get(0));
        refresh.performClick();
        Home.frames(home, 20);
        List<String> second = hotWords(page);
        assertEquals(5, second.size());
        assertEquals("Marathon training plan", second.get(0));
        refresh.performClick();
        Home.frames(home, 20);
        assertEquals("Weather this weekend", hotWords(page).get(0));

        // Tapping a hot word runs a web search for it.
        tap(row(page, "Football results"));
        assertEquals(Uri.parse("https://www.google.com/search?q=Football+results"), lastStarted().getData());
    }

    @Test
    public void fewerThanFiveHotWordsAreShownAsTheyAre() throws Exception {
        start();
        // Uses reflection to cut the manager's hotWords list down to its first three items by
        // removing indexes 3 to 11. Fewer than five words are then all shown, and Refresh leaves
        // the same three.
        Field field = HotWordsManager.class.getDeclaredField("hotWords");
        field.setAccessible(true);
        ((List<?>) field.get(HotWordsManager.getInstance())).subList(3, 12).clear();
        SearchPage page = openPage();
        assertEquals(3, hotWords(page).size());
        page.findViewById(R.id.refresh_hot_pot).performClick();
        Home.frames(home, 20);
        assertEquals(Arrays.asList("Weather this weekend", "Football results", "New phone launch"), hotWords(page));
    }

    @Test
    public void withoutNetworkNoHotWordsAreFetchedOrShown() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network means no connection; the request count must not change when the
        // home screen starts, and the hot word section stays hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        int requests = StubServers.start().seen.size();
        home = Home.start().get();
        SearchPage page = openPage();
        assertEquals(requests, StubServers.start().seen.size());
        assertFalse(page.findViewById(R.id.hot_word).isShown());
    }

    @Test
    public void theSearchBarTurnsHotWordsSearchesByVoiceAndCanBeHidden() throws Exception {
        installBrowser();
        // Registers an app for the hands-free voice search action, so the bar's voice button has
        // something to start.
        ComponentName voice = Home.installApp("com.example.voice", "Voice");
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(voice, filter);
        start();
        View bar = home.getSearchBar().getChildAt(0);
        TextView content = bar.findViewById(R.id.search_content);
        // After ten simulated seconds the bar shows one of the manager's hot words; the assert
        // message shows the word when it is not in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String word = content.getText().toString();
        assertTrue(word, HotWordsManager.getInstance().getWords().stream().anyMatch(w -> w.titleText.equals(word)));
        bar.findViewById(R.id.search_btn).performClick();
        // The bar's search button searches the web for the word it shows, with spaces turned to +.
        assertEquals(Uri.parse("https://www.google.com/search?q=" + word.replace(' ', '+')), lastStarted().getData());

        bar.findViewById(R.id.search_voice_btn).performClick();
        assertEquals(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE, lastStarted().getAction());

        // A long press on the bar shows a dialog; its positive button hides the bar and turns off
        // the visible setting.
        bar.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.frames(home, 30);
        assertFalse(bar.isShown());
        assertFalse(LauncherPreference.getInstance().isSearchBarVisible());

        // Turns the bar back on through the settings screen. The desktop preference opens its
        // page, then the Show search bar row is clicked. After the settings activity pauses, the
        // bar is shown again.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible();
        Fragment main = settings.get().getFragmentManager().findFragmentByTag("MainSettingsFragment");
        ((Preference.OnPreferenceClickListener) main).onPreferenceClick(((PreferenceFragment) main).findPreference("desktop"));
        settings.get().getFragmentManager().executePendingTransactions();
        Home.frames(settings.get(), 2);
        click(settings.get(), "Show search bar");
        settings.pause();
        assertTrue(bar.isShown());
    }

    /**
     * Grants the given permissions (none when called with no arguments) and registers Phone under
     * both the contacts and sms authorities.
     */
    private void grantAndFillThePhone(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
        Robolectric.setupContentProvider(Phone.class, "sms");
    }

    /**
     * Registers an activity for VIEW with the browsable and default categories and http/https
     * data, so web search intents resolve to it.
     */
    private void installBrowser() {
        ComponentName browser = Home.installApp("com.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * Starts the home activity and waits until the hot words are loaded, then advances two frames
     * so the views show them; the hot word checks rely on this order.
     */
    private void start() throws InterruptedException {
        home = Home.start().get();
        waitFor(() -> HotWordsManager.getInstance().hasHotWords(home));
        Home.frames(home, 2);
    }

    /** A tap on the search bar. */
    private SearchPage openPage() {
        // Child 0 of the search bar is the bar view that takes the tap; 40 frames give the page
        // time to open.
        home.getSearchBar().getChildAt(0).performClick();
        Home.frames(home, 40);
        return home.getSearchPage();
    }

    /**
     * Setting the text fires the input's watchers, and five frames let the page update its
     * results.
     */
    private void type(SearchPage page, String text) {
        ((EditText) page.findViewById(R.id.search_input)).setText(text);
        Home.frames(home, 5);
    }

    private void pressEnter(SearchPage page) {
        ((EditText) page.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Home.frames(home, 5);
    }

    private List<String> hotWords(SearchPage page) {
        List<String> all = texts(page);
        // Hot words are the texts after Refresh and before Search history, or up to the end when
        // no history is shown; when Refresh is missing, indexOf gives -1 and the list starts at 0.
        return all.subList(all.indexOf("Refresh") + 1, all.indexOf("Search history") < 0 ? all.size() : all.indexOf("Search history"));
    }

    private Intent lastStarted() {
        Intent last = null;
        // Drains the queue of started activities and keeps the last one, so each call sees only
        // activities started since the previous call, or null if there were none.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /** The shown text view with this text. */
    public static TextView row(View root, String text) {
        // Searches depth first, parent before children, and returns null when nothing matches.
        // isShown is false for any view under a hidden ancestor, so hidden rows are never matched.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on the view, or on the nearest ancestor that takes taps. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** A tap on the settings list row that shows this title. */
    public static void click(android.app.Activity activity, String title) {
        ListView list = activity.findViewById(android.R.id.list);
        View row = row(list, title);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The texts shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A hidden view adds nothing, nor do its children. EditText and Button are TextViews too,
        // so the input's text and button labels appear in the list.
        if (!root.isShown()) return out;
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /**
     * Polls for up to 10 seconds of wall time, advancing one home frame per turn once home is set
     * and only idling the main looper before that; the assert fails if the deadline comes first.
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (home == null) shadowOf(Looper.getMainLooper()).idle();
            else Home.frames(home, 1);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A downward drag on the view, from its middle. */
    void swipeDown(View view) {
        // Starts at the view's horizontal middle, 60% of its height down. It makes nine moves 20
        // ms apart of 15 px each and ends 150 px lower after 220 ms. The events go to the
        // activity, so its own touch handling sees the whole gesture, and 60 frames let the page
        // open.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y0 = at[1] + view.getHeight() * 0.6f;
        long down = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 9; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y0 + i * 15, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, y0 + 150, 0));
        Home.frames(home, 60);
    }

    /** The phone's contacts (phone numbers) and SMS inbox, as the providers answer. */
    public static class Phone extends ContentProvider {
        /**
         * Returns the same rows for any query: two messages for the sms authority, and the two
         * contacts for any other. The rows are built against the caller's projection, so it must
         * have as many columns as each row has values.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if ("sms".equals(uri.getAuthority())) {
                // Each message's number is one of the two contacts' numbers, which lets a message
                // row show a contact's name.
                c.addRow(new Object[] {"7", "+15550142", "Museum tickets for Sunday", 1700000000000L});
                c.addRow(new Object[] {"9", "+15550199", "Lunch at noon?", 1700000100000L});
            } else {
                c.addRow(new Object[] {"1", "Muriel Lane", "+1 555-0142", "+15550142", "Muriel Lane", null});
                // Tom Berg's numbers do not contain the digits typed in the number test, so he is
                // not found there.
                c.addRow(new Object[] {"2", "Tom Berg", "555 0199", "+15550199", "Tom Berg", null});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the write methods below change
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
