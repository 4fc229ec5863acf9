/*
 * Robolectric tests check the launcher menu's share dialog and the sharing of a theme from its
 * detail page. Share targets are installed in the shadow package manager as activities that take
 * ACTION_SEND with text/plain. StubServers is started before each test and AppState is reset
 * after. The indicator helper draws the dialog's page indicator onto a bitmap canvas and reads
 * back the circles the shadow canvas recorded. nextShare polls until some activity is started,
 * then consumes that intent and requires it to be a send.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.share.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    /** An app that takes shared text. */
    private static void shareTarget(String pkg, String activity, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName send = new ComponentName(pkg, activity);
        // The label set here is the text the share dialog shows under the target.
        pm.addActivityIfNotPresent(send).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // "text/plain" is a well-formed type, so this exception is not expected; it is
            // rethrown unchecked to keep the helper's signature plain.
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(send, filter);
    }

    /** The x of the filled circle (the current page) and the count of rings the indicator draws. */
    private static float[] indicator(View navigator) {
        // Math.max(1, ...) keeps the bitmap at least 1×1, because createBitmap rejects a zero size
        // before the view is laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, navigator.getWidth()), Math.max(1, navigator.getHeight()),
                Bitmap.Config.ARGB_8888));
        navigator.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // The circle drawn last is read as the filled one, and the rest are counted as rings: with
        // two pages three circles are drawn, and the count returned is 2. No circles drawn would
        // make index -1 fail.
        int n = drawn.getCirclePaintHistoryCount();
        return new float[] {drawn.getDrawnCircle(n - 1).centerX, n - 1};
    }

    private static Intent nextShare(Activity activity) throws InterruptedException {
        // peek leaves the intent in place, so the following get still consumes that same intent.
        ThemesTest.waitFor(activity, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }

    @Test
    public void theMenuShareListsPreferredTargetsFirstInPagesAndAPickSharesTheLauncherLink() throws Exception {
        for (String pkg : new String[] {"com.example.chat", "com.example.mailer", "com.example.diary", "com.example.sms",
                "com.example.blog"}) {
            // The label is the package with its first 12 characters, "com.example.", removed;
            // "com.example.chat" becomes "chat".
            shareTarget(pkg, pkg + ".Send", pkg.substring(12));
        }
        // These two are the preferred targets, and they must come before the five others.
        shareTarget("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        shareTarget("com.twitter.android", "com.twitter.android.composer.ComposerActivity", "Twitter");
        ZenriNor home = Home.start().get();
        home.getLauncherMenu().setMenuVisible(true, false);
        home.getLauncherMenu().findViewById(R.id.menu_share).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        ViewPager pager = dialog.findViewById(R.id.viewpager);
        // Three frames let the pager create and lay out its pages.
        Home.frames(home, 3);

        // 7 targets: a page of 6 and one of 1, the preferred ones first
        assertEquals(2, pager.getAdapter().getCount());
        // The pager's first child is taken as the first page's grid.
        RecyclerView first = (RecyclerView) pager.getChildAt(0);
        assertEquals(6, first.getChildCount());
        assertEquals("Twitter", ((TextView) first.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("WhatsApp", ((TextView) first.getChildAt(1).findViewById(R.id.text)).getText().toString());
        View navigator = ((ViewGroup) dialog.findViewById(R.id.share_indicator)).getChildAt(0);
        float[] onFirst = indicator(navigator);
        assertEquals(2, (int) onFirst[1]);
        pager.setCurrentItem(1, false);
        // On the second page the filled circle must be drawn further right than on the first.
        assertTrue(indicator(navigator)[0] > onFirst[0]);
        // Going back to page 0 makes the first grid's child 0 the target that is clicked next.
        pager.setCurrentItem(0, false);

        first.getChildAt(0).findViewById(R.id.share_dialog).performClick();
        Intent sent = nextShare(home);
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"), sent.getComponent());
        assertEquals("https://share-link.example/UHUfODvO5y", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aThemeIsSharedToTheFirstTargetWithALinkMadeForItAndThatTarget() throws Exception {
        ThemesTest.installShareApps();
        ThemeOnlineActivity store = ThemesTest.openStore(Home.start().get());
        RecyclerView latest = ThemesTest.list(store);
        ThemesTest.waitFor(store, () -> ThemesTest.titles(latest).size() >= 2);
        ThemesTest.row(latest, "Koala").performClick();
        Activity detail = ThemesTest.next(ThemeDetailActivity.class);
        ThemesTest.waitFor(detail, () -> ThemesTest.find(detail, "Koala") != null);

        // The two share slots are the two apps installed by installShareApps.
        detail.findViewById(R.id.line_share1).performClick();
        Uri link = Uri.parse(nextShare(detail).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("share-link.example", link.getHost());
        assertEquals("theme_share", link.getQueryParameter("campaign"));
        // The feature parameter is the theme's title in lower case, "Koala" giving "koala".
        assertEquals("koala", link.getQueryParameter("feature"));
        String channel = link.getQueryParameter("channel");
        detail.findViewById(R.id.line_share2).performClick();
        Uri second = Uri.parse(nextShare(detail).getStringExtra(Intent.EXTRA_TEXT));
        // A second target must get both a different channel and a different path, so a link is
        // made for each target and not reused.
        assertTrue(!channel.equals(second.getQueryParameter("channel")) && !link.getPath().equals(second.getPath()));
    }
}
