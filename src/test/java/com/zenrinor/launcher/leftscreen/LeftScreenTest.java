package com.zenrinor.launcher.leftscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.WeatherTestAccess;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LeftScreenTest {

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
        ZenriNor home = WeatherTestAccess.home().get();
        Workspace workspace = home.getWorkspace();
        RecyclerView cards = home.findViewById(R.id.recyclerview);
        assertEquals(View.INVISIBLE, ((View) cards.getParent()).getVisibility());

        Home.swipe(home, workspace, 0.8f);
        assertTrue(workspace.isLeftPageShown());
        View left = (View) cards.getParent();
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(0f, left.getTranslationX(), 0f);
        // Head, weather, the speed-up card that showing put in (it animates in), app manager.
        assertEquals(4, cards.getAdapter().getItemCount());
        assertEquals(2, cards.getAdapter().getItemViewType(2));
        assertEquals("Lisbon", text(cards, R.id.curr_city));
        assertEquals("67°", text(cards, R.id.curr_temp));
        assertEquals("16G", text(cards, R.id.app_use_space));

        // Boost slides its light across the card.
        View light = cards.findViewById(R.id.anim_view);
        assertEquals(View.INVISIBLE, light.getVisibility());
        cards.findViewById(R.id.boost_btn).performClick();
        assertEquals(View.VISIBLE, light.getVisibility());

        cards.findViewById(R.id.app_btn).performClick();
        Intent manager = shadowOf(home).getNextStartedActivity();
        assertEquals(AppManageActivity.class.getName(), manager.getComponent().getClassName());

        // A second show keeps a single speed-up card; a swipe left on the cards brings the first page back.
        Home.swipe(home, cards, -0.8f);
        assertFalse(workspace.isLeftPageShown());
        assertEquals(0, workspace.getCurrentPage());
        assertEquals(View.INVISIBLE, left.getVisibility());
        Home.swipe(home, workspace, 0.8f);
        assertEquals(4, cards.getAdapter().getItemCount());
        home.onBackPressed();
        Home.frames(home, 60);
        assertFalse(workspace.isLeftPageShown());
    }
}
