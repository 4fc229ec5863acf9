/*
 * Drives the news overlay as three windows added through the window manager: a small tab docked on
 * a screen edge, a full-screen news page and a full-screen web page. Dragging the tab adds the
 * news page scrolled off-screen. The page then tracks the finger by scrolling while its background
 * fades in, and on release or fling it animates fully open or back out. The opening and closing
 * flags keep removeNewsView from acting during a running slide. When the page closes the tab is
 * shown again, and when it opens the tab window is removed. Articles open in the web window
 * through openWebView and close on back.
 */
package com.zenrinor.launcher.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.news.blur.NewsDrawableProvider;
import com.zenrinor.launcher.news.blur.WindowHelper;
import com.zenrinor.launcher.news.newspage.NewsPage;
import com.zenrinor.launcher.news.newspage.NewsWabViewPage;
import com.zenrinor.launcher.news.views.FloatViewContainer;
import com.zenrinor.launcher.news.views.NewsContainer;
import com.zenrinor.setdefault.ResolverTips;
import com.themelauncher.pokemon.R;

public class NewsFloatController implements FloatViewContainer.DragCallback {
    private static final String TAG = NewsFloatController.class.getSimpleName();
    private Context context;
    private View contentView;
    private FloatViewContainer floatView;
    private View webView;
    private NewsPage newsPage;
    private NewsWabViewPage webPage;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatParams;
    private WindowManager.LayoutParams contentParams;
    private WindowManager.LayoutParams webParams;
    /**
     * Display width in pixels, read once in initLayoutParams; every drag offset, scroll and slide
     * duration is measured against it.
     */
    private int screenWidth;
    // 0: float view at the right screen edge, 1: at the left screen edge
    private int dockSide = 1;
    /**
     * opening is set when a drag start adds the news window and is cleared when the slide
     * animation ends. closing covers only the pack-up animation in removeNewsView, which ignores
     * calls while either flag is set.
     */
    private boolean opening = false, closing = false;
    /**
     * Created on the constructing thread, so runnables posted by DrawableLoader run on that
     * thread's looper, where the views are touched.
     */
    private Handler handler;

    public NewsFloatController(Context context){
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
        initViews();
        initLayoutParams();
    }

    private void initViews(){
        // Each layout is inflated without a parent; every root becomes its own window later
        // through WindowHelper.addView.
        floatView = (FloatViewContainer) View.inflate(context, R.layout.news_desk_float_view, null);
        contentView = View.inflate(context, R.layout.news_content_layout, null);
        webView = View.inflate(context,R.layout.news_webview_layout,null);
        webPage = (NewsWabViewPage)webView.findViewById(R.id.web_content_layout);
        ImageView img = (ImageView) floatView.findViewById(R.id.news_float_view);
        floatView.setDragCallback(this);
        ((NewsContainer) contentView).setController(this);
        newsPage = (NewsPage) contentView.findViewById(R.id.news_content_layout);
        newsPage.setOpenWebViewListener(this);

        // The tab icon follows the dock side; nothing in this class changes dockSide, so the icon
        // is fixed at inflate time.
        if (dockSide == 1) {
            img.setImageResource(R.drawable.ic_news_float_left);
        } else {
            img.setImageResource(R.drawable.ic_news_float_right);
        }
        floatView.setDragCallback(this);
    }

    private void initLayoutParams() {
        // The news page and the web page get identical full-screen parameters.
        contentParams = WindowHelper.createFullScreenParams(context, -1, -1, 0, 0);
        webParams = WindowHelper.createFullScreenParams(context, -1, -1, 0, 0);

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = context.getResources().getDimensionPixelSize(R.dimen.news_float_view_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.news_float_view_height);
        int top = context.getResources().getDimensionPixelSize(R.dimen.news_float_view_vertical_position);
        screenWidth = metrics.widthPixels;
        // Right dock puts the tab flush with the right edge: on a 1080-pixel screen with a
        // 120-pixel tab, left is 960. Left dock uses 0.
        int left = dockSide == 0 ? screenWidth - width : 0;
        floatParams = WindowHelper.createFloatParams(context, width, height, left, top);
    }

    /**
     * Adds the web window and loads the URL. Each call installs a fresh back-key listener that
     * removes the window only if it is still attached.
     */
    public void openWebView(String url){
        EventTracker.logEvent("abcnews", "open_detail");
        WindowHelper.addView(windowManager, webView, webParams);
        Log.d(TAG, "openWebView: url"+url);
        webPage.loadUrl(url);
        webPage.setOnBackKeyListener(new OnBackKeyListener() {
            @Override
            public void onBackKey() {
                if (webView.getParent() != null) {
                    WindowHelper.removeView(windowManager, webView);
                }

            }
        });
    }

    public void showFloatView(boolean animate) {
        if (animate) {
            // Read before the animation starts. A view not yet laid out reports 0, and then only
            // the fade plays.
            final int width = this.floatView.getWidth();
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    floatView.setAlpha(value);
                    // The offset shrinks from width to 0, positive for the left dock and negative
                    // for the right, so the tab slides in from its own edge while fading in.
                    int offset = dockSide == 0 ? -((int) (width * (1.0f - value))) : (int) (width * (1.0f - value));
                    floatView.scrollTo(offset, 0);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // The view is made visible, transparent and offset before it is attached, so its
                // first frame in the window is already the hidden start pose.
                public void onAnimationStart(Animator animation) {
                    floatView.setVisibility(View.VISIBLE);
                    floatView.setAlpha(0.0f);
                    if (dockSide == 0) {
                        floatView.scrollTo(-width, 0);
                    } else {
                        floatView.scrollTo(width, 0);
                    }

                    WindowHelper.addView(windowManager, floatView, floatParams);
                }
            });
            animator.setDuration(300L);
            animator.start();
        } else {
            floatView.setVisibility(View.VISIBLE);
            WindowHelper.addView(windowManager, floatView, floatParams);
        }
    }

    /**
     * packUp chooses the 300 ms slide-out over instant removal. force makes a call that only had
     * to close an open drawer stop there, leaving the page up.
     */
    public void removeNewsView(boolean packUp, boolean force) {
        Log.d(TAG, "removeNewsView: --->");
        if(newsPage.isDrawerOpen(Gravity.START)){
            newsPage.closeDrawer(Gravity.START);
            if(force) return;
        }

        // Glide's memory cache is cleared on every call that gets past the drawer check, even when
        // nothing is removed.
        Glide.get(context).clearMemory();
        // Skipped when the news page is not attached or a slide is running; the web window below
        // is still removed in both cases.
        if (contentView.getParent() != null && !closing && !opening) {
            if (packUp) {
                closing = true;
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = ((Float) animation.getAnimatedValue()).floatValue();
                        if (contentView.getBackground() != null) {
                            contentView.getBackground().setAlpha((int) ((1.0F - v) * 255.0F));
                        }
                        // Scroll grows from 0 to a full screen width toward the docked edge while
                        // background alpha drops from 255 to 0. At v 0.5 on a 1080-pixel screen,
                        // the page is 540 pixels out and alpha is 127.
                        int offset = dockSide == 0 ? (int) (-screenWidth * v) : (int) (screenWidth * v);
                        contentView.scrollTo(offset, 0);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        closing = false;
                        contentView.setVisibility(View.INVISIBLE);
                        WindowHelper.removeView(windowManager, contentView);
                        showFloatView(true);
                    }
                });
                animator.setDuration(300L);
                animator.start();
            } else {
                WindowHelper.removeView(windowManager, contentView);
                showFloatView(true);
            }
        }
        if(webView.getParent()!=null){
            WindowHelper.removeView(windowManager,webView);
        }
    }

    @Override
    public boolean onDragMove(float deltaX, float deltaY) {
        if (this.opening) {
            float distance = this.screenWidth - Math.abs(deltaX);
            float ratio = 1.0F - distance / screenWidth;
            if (dockSide == 0) {
                contentView.scrollTo(-((int) distance), 0);
            } else {
                contentView.scrollTo((int) distance, 0);
            }
            if (contentView.getBackground() != null) {
                contentView.getBackground().setAlpha((int) (ratio * 255));
            }
        }
        return false;
    }

    @Override
    public boolean onFling(int distance) {
        animateSlide(distance, false);
        return false;
    }

    @Override
    public boolean onDragStart() {
        hideKeyboardAndSearch();
        // The window sits at x 0. The page is scrolled off-screen below and slides in as the drag moves.
        contentParams.x = 0;
        // addView's result decides whether an opening drag begins. The alpha and visibility
        // changes below run either way, so the tab is hidden even if the page window was not
        // added.
        boolean added = WindowHelper.addView(this.windowManager, this.contentView, this.contentParams);
        contentView.setAlpha(1.0F);
        contentView.setVisibility(View.VISIBLE);
        floatView.setAlpha(0.0F);
        floatView.setVisibility(View.INVISIBLE);
        if (added) {
            opening = true;

            // The background loads on a separate thread; DrawableLoader posts the view change back
            // through handler.
            new Thread(new DrawableLoader()).start();

            // The page starts a full view width off-screen toward the docked edge, ready for
            // onDragMove to pull it in.
            int width = contentView.getWidth();
            if (dockSide == 0) {
                contentView.scrollTo(-width, 0);
            } else {
                contentView.scrollTo(width, 0);
            }
        }
        return false;
    }

    @Override
    public boolean onDragEnd(float deltaX, float deltaY) {
        if (this.opening) {
            // Released before half the screen width (540 on a 1080-pixel screen, by integer
            // division), the page slides back out; at or past it, the page opens.
            if (Math.abs(deltaX) < screenWidth * 1/2) {
                animateSlide(deltaX, true);
            } else {
                animateSlide(deltaX, false);
            }
        }
        return false;
    }

    /**
     * off is the finger travel. Closing scrolls the page from screenWidth minus absOff out to a
     * full screen width; opening scrolls the remaining screenWidth minus absOff down to 0.
     */
    private void animateSlide(final float off, final boolean close) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        final float absOff = Math.abs(off);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                float scroll;
                if (close) {
                    if (dockSide == 0) {
                        scroll = screenWidth - absOff;
                        scroll = -(scroll + absOff * value);
                    } else {
                        scroll = screenWidth - absOff;
                        scroll += (value * absOff);
                    }
                } else if (dockSide == 0) {
                    scroll = (1.0F - value) * -(screenWidth - absOff);
                } else {
                    scroll = (1.0F - value) * (screenWidth - absOff);
                }
                // ratio is the hidden fraction of the page, so the background grows more opaque as
                // the page comes in.
                float ratio = scroll / screenWidth;
                if (contentView.getBackground() != null) {
                    contentView.getBackground().setAlpha((int) ((1.0F - ratio) * 255.0F));
                }
                contentView.scrollTo((int) scroll, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            public void onAnimationEnd(Animator animation) {
                // A closed page hands back to the tab; an opened page logs the visit and removes
                // the tab window, leaving only the page.
                if (close) {
                    contentView.setVisibility(View.INVISIBLE);
                    WindowHelper.removeView(windowManager, contentView);
                    showFloatView(true);
                } else {
                    EventTracker.logEvent("launcher_setting", "abcnews", "open_news");
                    if (newsPage != null) {
                        EventTracker.logEvent("abcnews", "page_access", newsPage.getCurrentTitle());
                    }
                    WindowHelper.removeView(windowManager, floatView);
                }
                // Cleared after both outcomes, so removeNewsView can act again.
                opening = false;
            }
        });
        // Both durations run at 600 ms per screen width of travel. On 1080 pixels with absOff 270,
        // closing takes 150 ms and opening 450 ms.
        long duration = close ? (long) (absOff / screenWidth * 600.0f) : (long) ((screenWidth - absOff) / screenWidth * 600.0f);
        animator.setInterpolator(new DecelerateInterpolator(1.2F));
        animator.setDuration(duration);
        animator.start();
    }

    class DrawableLoader implements Runnable {
        @Override
        public void run() {
            // Runs on the thread started in onDragStart; a null result falls back to a black
            // background.
            final Drawable drawable = NewsDrawableProvider.loadBackground(context);
            Runnable runnable;
            if (drawable == null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        contentView.setBackgroundColor(Color.BLACK);
                    }
                };
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        contentView.setBackground(drawable);
                    }
                };
            }
            // Posted through handler so the background change runs on the looper thread that built
            // the controller.
            handler.post(runnable);
        }
    }

    /**
     * Clears tips, dismisses the launcher's search page if one exists and hides the soft keyboard.
     * Any exception is caught and ignored, so the drag start carries on.
     */
    private void hideKeyboardAndSearch() {
        try {
            ResolverTips.clear();
            Launcher launcher = LauncherApp.getInstance().getLauncher();
            if (launcher != null && launcher.mSearchPage != null) {
                launcher.mSearchPage.dismiss();
            }
            InputMethodManager inputManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(
                        floatView.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called when the service is destroyed. The tab and the news page are removed without an
     * attachment check; the web window is removed only when attached.
     */
    public void removeViews() {
        WindowHelper.removeView(this.windowManager, this.floatView);
        WindowHelper.removeView(this.windowManager, this.contentView);
        if (webView.getParent() != null) {
            WindowHelper.removeView(this.windowManager, this.webView);
        }
    }
}
