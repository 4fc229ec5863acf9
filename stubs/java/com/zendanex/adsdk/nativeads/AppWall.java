// Stand-in for the ad SDK's app-wall screen (missing from the repo): a screen of local ad pages
// and banners that its timer tasks (AdCountdownTask, FlipCheckTask and the runnables beside them)
// drive: loading, then content or a timeout view, then pages flipping while the user is idle.
// No ad network is reached.
package com.zendanex.adsdk.nativeads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Timer;

public class AppWall extends Activity {
    private static final int PAGES = 3;

    int loadTicks;
    int maxLoadTicks = 30;
    int idleTicks;
    int maxIdleTicks = 5;

    PageFlipper pageFlipper;
    BannerGroup firstBannerGroup;
    BannerGroup secondBannerGroup;
    BannerGroup thirdBannerGroup;
    View loadingView;
    View contentView;
    View timeoutView;
    PageIndicator pageIndicator;
    PageIndicator.Item currentIndicatorItem;
    PageIndicator.Item previousIndicatorItem;
    Animation prevInAnimation;
    Animation prevOutAnimation;

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        loadingView = label(this, "Loading…");
        timeoutView = label(this, "No ads right now");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        pageFlipper = new PageFlipper(this);
        pageIndicator = new PageIndicator(this);
        firstBannerGroup = new BannerGroup(this);
        secondBannerGroup = new BannerGroup(this);
        thirdBannerGroup = new BannerGroup(this);
        content.addView(pageFlipper, new LinearLayout.LayoutParams(-1, 0, 1f));
        content.addView(pageIndicator);
        content.addView(firstBannerGroup);
        content.addView(secondBannerGroup);
        content.addView(thirdBannerGroup);
        contentView = content;
        root.addView(loadingView);
        root.addView(contentView);
        root.addView(timeoutView);
        prevInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        prevOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        setContentView(root);
        runOnUiThread(new ResetViewsRunnable(this));
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Empties the pages and banners before a new load. */
    void reset() {
        stopTimer();
        pageFlipper.removeAllViews();
        pageIndicator.removeAllViews();
        firstBannerGroup.removeAllViews();
        secondBannerGroup.removeAllViews();
        thirdBannerGroup.removeAllViews();
        loadTicks = 0;
        idleTicks = 0;
    }

    /** Builds the local ad pages, banners and indicator dots. */
    void prepareLoading() {
        for (int i = 0; i < PAGES; i++) {
            pageFlipper.addView(new Page(this, i));
            pageIndicator.addView(new PageIndicator.Item(this));
        }
        firstBannerGroup.addView(new Banner(this, "Local banner 1"));
        secondBannerGroup.addView(new Banner(this, "Local banner 2"));
        thirdBannerGroup.setVisibility(View.GONE);
        pageIndicator.getItem(0).select();
    }

    /** Counts load ticks once a second until something is ready or the time is up. */
    void startLoading() {
        timer = new Timer();
        timer.schedule(new AdCountdownTask(this), 0, 1000);
    }

    /** Loading is over: the pages flip by themselves while the user is idle. */
    void finishLoading() {
        stopTimer();
        timer = new Timer();
        timer.schedule(new FlipCheckTask(this), 1000, 1000);
    }

    void resetFlip() {
        idleTicks = 0;
    }

    /** Flips from the page at index to the one before it. */
    void flipToPage(int index) {
        runOnUiThread(new ShowPreviousRunnable(this, index));
    }

    @Override
    public void onUserInteraction() {
        resetFlip();
    }

    static class PageFlipper extends ViewFlipper {
        PageFlipper(Context context) {
            super(context);
        }

        Page getPage(int index) {
            return (Page) getChildAt(index);
        }

        int getPageCount() {
            return getChildCount();
        }
    }

    /** One full-size local ad. */
    static class Page extends TextView {
        private final int index;

        Page(Context context, int index) {
            super(context);
            this.index = index;
            setText("Local ad page " + (index + 1));
        }

        boolean isReady() {
            return true;
        }

        int getIndex() {
            return index;
        }
    }

    /** One small local ad. */
    static class Banner extends TextView {
        Banner(Context context, String text) {
            super(context);
            setText(text);
        }

        boolean isReady() {
            return true;
        }
    }

    static class BannerGroup extends LinearLayout {
        BannerGroup(Context context) {
            super(context);
        }

        Banner getBanner(int index) {
            return (Banner) getChildAt(index);
        }
    }

    static class PageIndicator extends LinearLayout {
        PageIndicator(Context context) {
            super(context);
        }

        Item getItem(int index) {
            return (Item) getChildAt(index);
        }

        /** One dot: dark when its page shows. */
        static class Item extends TextView {
            Item(Context context) {
                super(context);
                setText("●");
                deselect();
            }

            void select() {
                setTextColor(Color.DKGRAY);
            }

            void deselect() {
                setTextColor(Color.LTGRAY);
            }
        }
    }
}
