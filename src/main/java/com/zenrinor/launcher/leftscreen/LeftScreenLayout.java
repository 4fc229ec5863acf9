/*
 * Hosts the left screen's card list. Once inflated, it pads itself from the launcher's search bar
 * bounds, builds the head, weather and app-storage items, and hands them to a LeftScreenAdapter
 * with an overshoot item animator. It then registers as the callback's listener, whose onShow
 * inserts the speed-up card at index 2, refreshes it or removes it, and replays the storage
 * animation after app changes.
 */
package com.zenrinor.launcher.leftscreen;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.OvershootInterpolator;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.leftscreen.animation.LeftScreenItemAnimator;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftScreenLayout extends InsettableFrameLayout implements LeftScreenListener {

    public RecyclerView recyclerView;
    private LeftScreenAdapter adapter;
    private ArrayList<LeftScreenItem> items;
    /**
     * Maps each type to its item for the cards now in the list. onSpeedUpShown checks it so a
     * speed-up card is not added twice.
     */
    private HashMap<Integer, LeftScreenItem> itemMap;

    public LeftScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LeftScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Density turns 3 dp into pixels for the side padding: at density 2.0, each side gains 6
        // px over the search bar inset.
        float scale = getContext().getResources().getDisplayMetrics().density;
        Rect searchBarInsets = LauncherApp.getInstance().getLauncher()
                .getDeviceProfile().getSearchBarBounds(false);
        setPadding(
                (int) (searchBarInsets.left + 3 * scale),
                searchBarInsets.top,
                (int) (searchBarInsets.right + 3 * scale),
                0
        );

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        items = new ArrayList<LeftScreenItem>();
        itemMap = new HashMap<Integer, LeftScreenItem>();
        addDefaultItems();

        LeftScreenItemAnimator animator = new LeftScreenItemAnimator(new OvershootInterpolator(1f));
        adapter = new LeftScreenAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(animator);
        LauncherApp.getInstance().getLauncher().getLeftScreenCallback().setLeftScreenListener(this);

    }

    private void addDefaultItems() {
        LeftScreenItem headItem = new LeftScreenItem();
        headItem.type = 0;
        items.add(headItem);
        itemMap.put(headItem.type, headItem);

        LeftScreenItem weatherItem = new LeftScreenItem();
        weatherItem.type = 1;
        items.add(weatherItem);
        itemMap.put(weatherItem.type, weatherItem);

        LeftScreenItem appManageItem = new LeftScreenItem();
        appManageItem.type = 4;
        items.add(appManageItem);
        itemMap.put(appManageItem.type, appManageItem);
    }

    @Override
    public void onSpeedUpShown() {
        // Inserting at index 2 pushes the app-storage card from index 2 to 3. Index 2 then holds
        // the speed-up card whether or not it was just added.
        if (!itemMap.containsKey(2)) {
            Log.d("LeftScreenLayout", "onLeftScreenItemShow: ");
            LeftScreenItem speedItem = new LeftScreenItem();
            speedItem.type = 2;
            adapter.insertItem(speedItem, 2);
            itemMap.put(speedItem.type, speedItem);
        }
        // Every show binds the head and speed-up cards again, so they read the battery and memory anew.
        adapter.notifyItemChanged(0);
        adapter.notifyItemChanged(2);
    }

    @Override
    public void onAppItemChanged() {
        Log.d("LeftScreenLayout", "onAppItemResulted: ");
        adapter.animateAppUsage();
    }

    @Override
    public void onSpeedUpHidden() {
        // Assumes the speed-up card sits at index 2, where onSpeedUpShown puts it. itemMap is
        // cleared too, so the next show adds the card again.
        adapter.removeItem(2);
        itemMap.remove(2);
    }

    @Override
    public void onLeftScreenRefresh() {
    }

}
