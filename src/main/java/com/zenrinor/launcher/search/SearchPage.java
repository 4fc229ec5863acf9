/*
 * Builds and runs a full-screen search overlay for the launcher. It inflates the search_page
 * layout into itself. When the query is empty it shows a grid of recent apps or four fixed
 * suggestions, plus web-history and hot-word lists; a non-empty query goes to SearchEngine, whose
 * results fill suggestAdapter. Opening goes through showSearchPage, which builds a background from
 * the wallpaper and a screenshot and leaves the page transparent and scrolled by scrollRange;
 * setRevealProgress maps progress in 0..scrollRange to alpha and scroll offset, and animateReveal,
 * beginReveal and animateOut animate that value. The shared flags animating and hiding pick the
 * animation direction and block a second close, while animateOut and resetState hide the parent
 * FrameLayout.
 */
package com.zenrinor.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.model.AppInfoModel;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.theme.LoadAdActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A FrameLayout that also handles clicks on its own delete, cancel, clear, hot-word refresh and
 * history-clear controls; onClick dispatches on the view id.
 */
public class SearchPage extends InsettableFrameLayout implements View.OnClickListener {

    private static final String[] SEARCH_TYPES = {"phone", "contacts", "message", "browser"};
    private int iconSizePx;
    private RelativeLayout webHistoryLayout;
    private RecyclerView webHistoryList;
    private TextView webHistoryClearButton;
    private WebHistoryAdapter webHistoryAdapter;
    private RelativeLayout hotWordLayout;
    private TextView hotPotTitle;
    private TextView refreshHotPotButton;
    private RecyclerView hotPotList;
    private HotWordAdapter hotPotAdapter;
    private int touchSlop;
    private final ArrayList<String> searchHistory = new ArrayList<String>();
    /**
     * Touch position from the last ACTION_DOWN that was not used to hide the keyboard; ACTION_MOVE
     * measures the swipe from here.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set only when a gesture starts with the default container scrolled to its bottom, and
     * required for a swipe to close the page; it is cleared on each down, up and cancel.
     */
    private boolean swipeArmed;
    private Launcher launcher;
    /**
     * The screenshot is recycled and set to null when the page closes or a closing reveal ends;
     * backgroundDrawable wraps the bitmap built from the wallpaper, and its alpha follows the
     * reveal progress.
     */
    private Bitmap blurredWallpaper = null;
    private Bitmap screenshot = null;
    private Bitmap wallpaper = null;
    private BitmapDrawable backgroundDrawable = null;
    /**
     * Distance in pixels the page travels while revealing, set once in computeScrollRange;
     * progress runs on a 0..scrollRange scale and this value is also used as a divisor.
     */
    private float scrollRange = 0f;
    /**
     * Icons for the suggestion grid, indexed by position in parallel with suggestNames; getView
     * reads suggestIcons[i] for every suggestion, so the search_suggests array may hold at most
     * four names.
     */
    private int[] suggestIcons = {
            R.drawable.settings,
            R.drawable.wallpaper,
            R.drawable.theme,
            R.drawable.ic_search_suggest_desk_setting};
    private NestedScrollView defaultContainer;
    private EditText searchInput;
    private LinearLayout resultLayout;
    private TextView suggestTitle;
    private TextView cancelButton;
    private GridView resultGridView;
    private RelativeLayout resultDefaultLayout;
    private ImageView deleteButton;
    /**
     * True from beginReveal until animateOut finishes or resetState runs; animateReveal uses it to
     * choose between the opening and closing duration and end action.
     */
    private boolean animating = false;
    /**
     * Set while animateOut runs, so dismiss cannot start a second closing animation.
     */
    private boolean hiding = false;
    private String[] suggestNames;
    private RecyclerView resultListView;
    private SearchResultAdapter resultGridAdapter;
    private SearchPageAdapter suggestAdapter;
    /**
     * Chooses the grid mode: true shows recentApps, false shows the fixed suggestions.
     * SearchResultAdapter and the item click handler both branch on it.
     */
    boolean showingRecords = false;
    /**
     * Recent apps parsed from the stored JSON; null until refreshRecordApps first runs, and an
     * empty list when nothing is stored.
     */
    private ArrayList<AppInfoModel> recentApps;
    private InputMethodManager inputMethodManager;
    /**
     * Emptied when the session times out.
     */
    private HashMap<String, List<Object>> keywordCache = new HashMap<>();
    /**
     * True once the page has been shown or its results laid out, and false once dismiss starts;
     * read through isPendingRefresh.
     */
    private boolean needsRefresh = false;
    /**
     * Wall-clock time of the last showSearchPage call; 0 means the page has not been shown yet.
     */
    private long lastInteractionTime = 0L;
    private TextView clearButton;
    private android.widget.FrameLayout contentFrame;
    private boolean keyboardVisible;

    /**
     * Recomputes keyboardVisible on each global layout, using the same one-third rule as
     * isKeyboardShown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            contentFrame.getWindowVisibleDisplayFrame(rect);
            int screenHeight =
                    contentFrame.getRootView().getHeight();
            // Example: a 1920-px root with a 1200-px visible frame leaves 720 px for the keyboard,
            // which is more than 640, so the keyboard counts as shown.
            int keypadHeight = screenHeight - (rect.bottom - rect.top);
            keyboardVisible = (keypadHeight > screenHeight / 3);
            Log.d("SearchPage", "onGlobalLayout: keyboard status --->" + keyboardVisible);
        }
    };

    /**
     * Takes the Launcher from the application singleton before init, because init reads its device
     * profile.
     */
    public SearchPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = LauncherApp.getInstance().getLauncher();
        init(context);
    }

    /**
     * Inflates search_page into contentFrame and adds it as a full-size child. This runs in the
     * constructor, so those views already exist when onFinishInflate looks them up with
     * findViewById.
     */
    private void init(Context context) {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        iconSizePx = launcher.getDeviceProfile().getIconSizePx();
        contentFrame = (FrameLayout) inflate(getContext(), R.layout.search_page, null);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentFrame, layoutParams);
        suggestNames = LauncherApp.getInstance().getContext().getResources().getStringArray(R.array.search_suggests);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * x and y are the move offsets from the down point. Returns true for an upward move longer
     * than the touch slop and steeper than 45 degrees, on an armed gesture while the default
     * content is visible. When x is zero the float division gives infinity, so a purely vertical
     * move passes.
     */
    private boolean isSwipeUpGesture(float x, float y) {
        return y < -touchSlop &&
                Math.abs(y / x) > 1 && swipeArmed && defaultContainer.isShown();
    }

    /**
     * Returns a thumbnail of the launcher's whole window with width and height divided by degree;
     * for example, 1080x1920 at degree 4 gives 270x480. The drawing cache is on only for the read,
     * and OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the cache bitmap it read.
     */
    private Bitmap captureScreenshot(int degree) {
        View decorView = launcher.getWindow().getDecorView();
        View rootView = decorView.getRootView();

        int height = rootView.getHeight() / degree;
        int width = rootView.getWidth() / degree;

        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(rootView.getDrawingCache(), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        rootView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    // The keyboard counts as shown when it covers more than a third of the root view.
    private boolean isKeyboardShown() {
        Rect r = new Rect();
        contentFrame.getWindowVisibleDisplayFrame(r);
        int screenHeight =
                contentFrame.getRootView().getHeight();
        int keypadHeight = screenHeight - (r.bottom - r.top);
        boolean keyboardVisible = keypadHeight > screenHeight / 3;
        return keyboardVisible;
    }

    /**
     * True when the container cannot scroll further down, so its bottom edge is showing.
     */
    private boolean isAtBottom() {
        return !ViewCompat.canScrollVertically(defaultContainer, 2);
    }

    /**
     * Restores the empty-query view. It reloads recent apps and sizes the grid, shows hot words
     * only when HotWordsManager has some, and sizes the history list to one 70-dp row per saved
     * query with a 28-dp top margin, so three queries give three rows. An empty history hides its
     * section.
     */
    private void showDefaultContent() {
        refreshRecordApps();
        defaultContainer.setVisibility(View.VISIBLE);
        int hotRowHeight = ActivityLauncher.dpToPx(launcher, 70);
        int topSpace = ActivityLauncher.dpToPx(launcher, 28);
        layoutResultGrid();
        boolean hotWordsAvailable = HotWordsManager.getInstance().hasHotWords(getContext());
        if (!hotWordsAvailable) {
            hotWordLayout.setVisibility(View.GONE);
        } else {
            hotWordLayout.setVisibility(View.VISIBLE);
        }
        ArrayList<String> history = SearchHistory.getInstance(getContext()).getHistory();
        int historySize = history.size();
        if (historySize == 0) {
            webHistoryLayout.setVisibility(GONE);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hotRowHeight * historySize);
            params.setMargins(0, topSpace, 0, 0);
            webHistoryList.setLayoutParams(params);
            webHistoryLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * Hides every empty-query section so typed results have the screen.
     */
    private void hideAllContent() {
        defaultContainer.setVisibility(View.GONE);
        resultDefaultLayout.setVisibility(View.GONE);
        webHistoryLayout.setVisibility(View.GONE);
        hotWordLayout.setVisibility(View.GONE);
    }

    /**
     * scrollRange is the top of the visible window frame plus the search_title and search_view
     * dimensions; for example, 48 + 120 + 56 gives 224 px.
     */
    private void computeScrollRange() {
        Rect rectgle = new Rect();
        View decorView = launcher.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rectgle);
        int contentViewTop = rectgle.top;
        int searchInputHeight = launcher.getResources().getDimensionPixelSize(R.dimen.search_title);
        int titleBarHeight = launcher.getResources().getDimensionPixelSize(R.dimen.search_view);
        scrollRange = contentViewTop + searchInputHeight + titleBarHeight;
    }

    /**
     * Shows the hot-word section only when HotWordsManager reports hot words, then reloads
     * hotPotAdapter.
     */
    private void refreshClearButton() {
        if (!HotWordsManager.getInstance().hasHotWords(getContext())) {
            hotWordLayout.setVisibility(View.GONE);
        } else {
            hotWordLayout.setVisibility(View.VISIBLE);
        }

        hotPotAdapter.refresh();
    }

    /**
     * Prepares the page before any reveal. It applies the session timeout, then either reruns a
     * kept query through SearchEngine or rebuilds the empty-query content. The page ends visible
     * but transparent and scrolled by scrollRange, which is the state setRevealProgress(0)
     * describes; higher progress brings it in.
     */
    private void showSearchPage() {
        checkSessionTimeout();
        if (searchInput != null) {
            String query = String.valueOf(searchInput.getText()).trim();
            if (!TextUtils.isEmpty(query)) {
                SearchEngine.getInstance().search(query);
            } else {
                defaultContainer.setVisibility(VISIBLE);
                refreshRecordApps();
                layoutResultGrid();
                refreshWebHistory();
                refreshClearButton();
            }
        }
        // Any exception while building the background is swallowed, so the page still opens; the
        // parent keeps whatever background it had before the failing step.
        try {
            blurBackground(20);
        } catch (Exception ignored) {
        }
        ActivityLauncher.hideSoftInput(inputMethodManager, searchInput);
        FrameLayout frameLayout = (FrameLayout) getParent();
        frameLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        setAlpha(0);
        // Start offset for the reveal; setRevealProgress scrolls from here toward 0 as progress
        // rises.
        scrollTo(0, (int) scrollRange);
        needsRefresh = true;
    }

    /**
     * Reloads the history section. A null or empty history hides it; otherwise the list is resized
     * and shown only when webHistoryAdapter exists, which onFinishInflate creates.
     */
    private void refreshWebHistory() {
        searchHistory.clear();
        SearchHistory sh = SearchHistory.getInstance(getContext());
        ArrayList<String> history = sh.getHistory();
        Log.d("SearchPage", "initWebSearchHistoryData: " + history);
        if (history == null || history.size() == 0) {
            webHistoryLayout.setVisibility(GONE);
        } else {
            if (webHistoryAdapter != null) {
                webHistoryAdapter.notifyDataSetChanged();
                int hotRowHeight = ActivityLauncher.dpToPx(launcher, 70);
                int topSpace = ActivityLauncher.dpToPx(launcher, 28);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hotRowHeight * history.size());
                params.setMargins(0, topSpace, 0, 0);
                webHistoryList.setLayoutParams(params);
                webHistoryLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Switches the grid between modes using the stored recent-app JSON. An empty string selects
     * suggestion mode with an empty list and a plain title. Any other value selects record mode,
     * shows the clear button and the recent icon, and parses the JSON into recentApps. The adapter
     * is notified last, so getCount reads the new mode and list.
     */
    private void refreshRecordApps() {
        String json = LauncherPreference.getInstance().getRecordAppInfo();
        if (TextUtils.isEmpty(json)) {
            recentApps = new ArrayList<>();
            showingRecords = false;
            clearButton.setVisibility(View.GONE);
            suggestTitle.setCompoundDrawables(null, null, null, null);
            suggestTitle.setText(R.string.search_suggest);
        } else {
            showingRecords = true;
            clearButton.setVisibility(VISIBLE);
            Log.d("SearchPage", "flushRecordAppInfo: recent--->");
            Drawable drawable = getResources().getDrawable(R.drawable.search_ic_recent);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            suggestTitle.setCompoundDrawables(drawable, null, null, null);
            suggestTitle.setText(R.string.record_apps);
            recentApps = (ArrayList<AppInfoModel>) JsonUtils.fromJson(json, new TypeToken<List<AppInfoModel>>() {
            }.getType());
        }
        if (resultGridAdapter != null) {
            resultGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The grid is one 80-dp row high, or two rows when more than four recent apps are stored; five
     * apps give two rows. In suggestion mode refreshRecordApps leaves recentApps empty, so the
     * grid gets one row.
     */
    private void layoutResultGrid() {
        int hotRowHeight = ActivityLauncher.dpToPx(launcher, 80);
        int topSpace = ActivityLauncher.dpToPx(launcher, 30);
        int rowNum = 1;
        if (recentApps != null && recentApps.size() > 4) {
            rowNum = 2;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, hotRowHeight * rowNum);
        params.setMargins(0, topSpace, 0, 0);
        resultGridView.setLayoutParams(params);
        resultDefaultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the opening animation ends. An empty query resizes and shows the default grid, and
     * a typed query hides it; both keep the parent visible and mark the page as needing a refresh.
     */
    private void updateResultsVisibility() {
        String query = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            layoutResultGrid();
            FrameLayout frameLayout = (FrameLayout) getParent();
            frameLayout.setVisibility(VISIBLE);
        } else {
            resultDefaultLayout.setVisibility(View.GONE);
            FrameLayout frameLayout = (FrameLayout) getParent();
            frameLayout.setVisibility(VISIBLE);
        }
        needsRefresh = true;
    }

    /**
     * Opens the page for the slide gesture only if it is not already on screen; unlike
     * showFromClick, it does not start the reveal animation.
     */
    public void show() {
        if (!isShown()) {
            EventTracker.logEvent("search_category", "search_show", "slide");
            showSearchPage();
        }
    }

    /**
     * Animates progress from from to to through setRevealProgress, taking the share of 400 ms
     * still left. While opening, from 150 of a 300 range gives 200 ms; while closing, from 150
     * gives 200 ms and from 60 gives 80 ms. A negative result is clamped to 0.
     */
    public void animateReveal(float from, float to) {
        float duration;
        if (animating)
            duration = (scrollRange - from) * 1.0f / scrollRange * 400.0f;
        else
            duration = from * 1.0f / scrollRange * 400.0f;

        ValueAnimator va = ObjectAnimator.ofFloat(new float[]{from, to});
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pro = (Float) animation.getAnimatedValue();
                setRevealProgress((int) pro);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                // An opening run ends by laying out the results; a closing run hides the parent
                // while keeping its space in layout, then frees the screenshot.
                if (animating) {
                    updateResultsVisibility();
                } else {
                    FrameLayout frameLayout = (FrameLayout) getParent();
                    frameLayout.setVisibility(View.INVISIBLE);
                    if (screenshot != null) {
                        screenshot.recycle();
                        screenshot = null;
                    }
                }
            }

        });
        if (duration < 0) {
            duration = 0;
        }
        va.setDuration((long) duration);
        va.start();
    }

    /**
     * Focuses the input with select-all, schedules the keyboard for when the reveal ends, and
     * animates from startPoint to scrollRange unless the page is already there.
     */
    public void beginReveal(int startPoint) {
        animating = true;
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setSelectAllOnFocus(true);
        Handler h = new Handler();
        // n is half the reveal duration, so n * 2 matches animateReveal's time. startPoint 0 gives
        // n of 200 and a 400-ms delay; startPoint 150 of a 300 range gives 100 and a 200-ms delay.
        int n = (int) ((scrollRange - startPoint) / scrollRange * 400.0f * 0.5);
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.showSoftInput(inputMethodManager, searchInput);
            }
        }, n * 2);
        if (startPoint < scrollRange) {
            animateReveal(startPoint, scrollRange);
        }
        // When the content is already on screen, the background and the page are set fully opaque
        // directly.
        if (contentFrame.isShown()) {
            if (backgroundDrawable != null) {
                backgroundDrawable.setAlpha(255);
            }
            this.setAlpha(1.0f);
        }
    }

    /**
     * Adds the query to the shared SearchHistory and tells the history list to redraw.
     */
    public void saveKeyword(String queryText) {
        SearchHistory sh = SearchHistory.getInstance(getContext());
        sh.addQuery(queryText);
        webHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the page at once, without animation: clears the opening flag, hides the keyboard and
     * the parent, and scrolls the default content back to the top.
     */
    public void resetState() {
        animating = false;
        ActivityLauncher.hideSoftInput(inputMethodManager, searchInput);
        FrameLayout frameLayout = (FrameLayout) this.getParent();
        frameLayout.setVisibility(View.GONE);
        defaultContainer.scrollTo(0, 0);
    }

    /**
     * Captures the window at a quarter size and fetches the wallpaper with the same divisor; with
     * no wallpaper the parent becomes plain black. Otherwise the screenshot is drawn over the
     * wallpaper on a canvas backed by the wallpaper bitmap, which changes that bitmap in place.
     * The result, passed with radius to com.enrique.stackblur.a_2.a, becomes a gray-multiplied
     * drawable that starts at alpha 0.
     */
    public void blurBackground(int radius) {
        screenshot = captureScreenshot(4);
        wallpaper = launcher.getWallpaperBitmap(4);
        if (wallpaper == null) {
            FrameLayout frameLayout = (FrameLayout) this.getParent();
            frameLayout.setBackgroundColor(Color.BLACK);
        } else {
            Canvas canvas = new Canvas(wallpaper);
            Paint p = new Paint();
            p.setAntiAlias(true);
            canvas.drawBitmap(wallpaper, 0, 0, p);
            // The screenshot is drawn unscaled at the origin, so it lines up with the wallpaper
            // because both use the same divisor.
            canvas.drawBitmap(screenshot, 0, 0, p);
            blurredWallpaper = com.enrique.stackblur.a_2.a(wallpaper, radius);
            backgroundDrawable = new BitmapDrawable(getResources(), blurredWallpaper);
            backgroundDrawable.setAlpha(0);
            backgroundDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            FrameLayout frameLayout = (FrameLayout) this.getParent();
            frameLayout.setBackground(backgroundDrawable);
        }

    }

    /**
     * Tap path: logs a click, prepares the page and reveals it from progress 0 over the full 400
     * ms.
     */
    public void showFromClick() {
        EventTracker.logEvent("search_category", "search_show", "click");
        showSearchPage();
        beginReveal(0);
    }

    /**
     * Maps progress to alpha and scroll offset. Within 0..scrollRange, alpha is progress /
     * scrollRange and the offset is scrollRange - progress; with a range of 300, progress 150
     * gives alpha 0.5 and scrollTo(0, 150). Above the range the page is opaque at offset 0, and
     * below zero it is transparent at offset -scrollRange.
     */
    public void setRevealProgress(int progress) {
        float opacity = 0.0f;
        int scrolledPoint = 0;
        if (progress > scrollRange) {
            scrolledPoint = 0;
            opacity = 1.0f;
        } else if (progress < 0) {
            opacity = 0.0f;
            scrolledPoint = (int) -scrollRange;
        } else {
            opacity = (progress / scrollRange) * 1.0f;
            scrolledPoint = (int) (scrollRange - progress);
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha((int) (255 * opacity));
        }
        setAlpha(opacity);
        // Skipped when the offset equals scrollRange, as at progress 0, where showSearchPage has
        // already placed the page.
        if (scrolledPoint < scrollRange) {
            scrollTo(0, scrolledPoint);
        }
    }

    /**
     * Ignored while a close is running or the page is off screen; otherwise hides the keyboard,
     * clears the refresh mark and animates the page closed.
     */
    public void dismiss() {
        if (hiding || !isShown()) return;
        ActivityLauncher.hideSoftInput(inputMethodManager, searchInput);
        hiding = true;
        needsRefresh = false;
        animateOut();
    }

    public void hideKeyboard() {
        ActivityLauncher.hideSoftInput(inputMethodManager, searchInput);
    }

    // Clears the query when the page was last opened more than eight minutes ago.
    public void checkSessionTimeout() {
        long currentTime = System.currentTimeMillis();
        // A zero timestamp means the page has not been shown before, so the first show never
        // clears anything.
        if (currentTime - lastInteractionTime > 480000L && lastInteractionTime != 0L) {
            if (searchInput != null) {
                // Clearing the text fires the TextWatcher, which switches back to the default
                // content.
                searchInput.setText(null);
                keywordCache.clear();
            }
        }
        lastInteractionTime = currentTime;
    }

    /**
     * Runs progress from scrollRange to 0 over 400 ms, fading and scrolling the page out. At the
     * end it frees the screenshot, hides the parent, clears both animation flags and resets the
     * default content's scroll, so the page can open again.
     */
    public void animateOut() {
        ValueAnimator va = ValueAnimator.ofFloat(scrollRange, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pro = (Float) animation.getAnimatedValue();
                setRevealProgress((int) pro);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                if (screenshot != null) {
                    screenshot.recycle();
                    screenshot = null;
                }
                FrameLayout frameLayout = (FrameLayout) SearchPage.this.getParent();
                frameLayout.setVisibility(View.GONE);
                animating = false;
                hiding = false;
                defaultContainer.scrollTo(0, 0);
            }

        });
        va.setDuration(400);
        va.start();
    }

    /**
     * The current query with surrounding whitespace removed; empty when only spaces are typed.
     */
    public String getKeyWords() {
        return searchInput.getText().toString().trim();
    }

    /**
     * Returns scrollRange, the offset the page sits at before the reveal.
     */
    public float getSearchPageDefaultTransY() {
        return scrollRange;
    }

    public boolean isPendingRefresh() {
        return needsRefresh;
    }

    /**
     * Dispatches on the clicked view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv_delete:
                EventTracker.logEvent("search_category", "search_delete", null);
                // Emptying the text lets the TextWatcher restore the default content.
                searchInput.setText("");
                break;
            case R.id.search_cancel:
                EventTracker.logEvent("search_category", "search_hide", "cancel");
                dismiss();
                break;
            case R.id.search_clear:
                // refreshRecordApps reads an empty stored value as no recent apps, so
                // showDefaultContent returns the grid to suggestion mode.
                LauncherPreference.getInstance().setRecordAppInfo("");
                showingRecords = false;
                showDefaultContent();
                clearButton.setVisibility(View.GONE);
                suggestTitle.setCompoundDrawables(null, null, null, null);
                suggestTitle.setText(R.string.search_suggest);
                break;
            case R.id.refresh_hot_pot:
                hotPotAdapter.rotate();
                break;
            case R.id.web_search_history_clear:
                webHistoryLayout.setVisibility(GONE);
                SearchHistory.getInstance(getContext()).clearHistory();
                resultDefaultLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looks up the views that init inflated, wires their listeners and adapters, computes
     * scrollRange, and registers suggestAdapter with SearchEngine so typed queries fill the result
     * list.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        defaultContainer = (NestedScrollView) findViewById(R.id.search_default_container);
        resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
        resultDefaultLayout =
                (RelativeLayout) findViewById(R.id.search_result_default);
        clearButton = (TextView) findViewById(R.id.search_clear);
        suggestTitle = (TextView) findViewById(R.id.search_suggest);
        clearButton.setOnClickListener(this);
        resultGridView = (GridView) findViewById(R.id.search_result_gridview);

        webHistoryLayout = (RelativeLayout) findViewById(R.id.web_search_history);
        webHistoryList = (RecyclerView) findViewById(R.id.web_search_history_list);
        webHistoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        webHistoryAdapter = new WebHistoryAdapter(getContext());
        webHistoryList.setAdapter(webHistoryAdapter);
        webHistoryClearButton = (TextView) findViewById(R.id.web_search_history_clear);
        webHistoryClearButton.setOnClickListener(SearchPage.this);

        hotWordLayout = (RelativeLayout) findViewById(R.id.hot_word);
        hotPotTitle = (TextView) findViewById(R.id.hot_pot_title);
        refreshHotPotButton = (TextView) findViewById(R.id.refresh_hot_pot);
        refreshHotPotButton.setOnClickListener(SearchPage.this);
        hotPotList = (RecyclerView) findViewById(R.id.hot_pot_list);
        hotPotList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        hotPotAdapter = new HotWordAdapter(getContext());
        hotPotList.setAdapter(hotPotAdapter);
        hotPotList.setItemAnimator(new SearchItemAnimator());
        resultListView = (RecyclerView) findViewById(R.id.search_result_listview);

        searchInput = (EditText) findViewById(R.id.search_input);
        // Only the search action with a non-empty query saves the query and opens a web search;
        // every action is reported as handled by returning true.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchInput.getText().toString().trim();
                    EventTracker.logEvent("search_category", "search_click", "soft_keyboard");
                    if (!TextUtils.isEmpty(query)) {
                        saveKeyword(query);
                        SearchPageAdapter.startWebSearch(query);
                        ActivityLauncher.hideSoftInput(inputMethodManager, searchInput);
                    }
                }
                return true;
            }
        });
        cancelButton = (TextView) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.search_iv_delete);
        deleteButton.setOnClickListener(this);
        // scrollRange must be known before any show or reveal, because setRevealProgress and the
        // animation durations divide by it.
        computeScrollRange();


        resultGridAdapter = new SearchResultAdapter();
        suggestAdapter = new SearchPageAdapter(this);
        resultListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        resultGridView.setAdapter(resultGridAdapter);
        resultListView.setAdapter(suggestAdapter);
        // Any change in the results' scroll state hides the keyboard.
        resultListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ActivityLauncher.hideSoftInput(inputMethodManager, searchInput);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        SearchEngine.getInstance().setAdapter(suggestAdapter);

        // For each edit the callbacks run in the order before, on, after. Before makes the results
        // visible; on hides the default sections and starts a search for non-empty text; after
        // shows the default content again, with results hidden, once the text is blank.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(String.valueOf(searchInput.getText()).trim())) {
                    resultLayout.setVisibility(View.GONE);
                    showDefaultContent();
                } else {
                    hideAllContent();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hideAllContent();
                String keywords = String.valueOf(searchInput.getText()).trim();
                if (!TextUtils.isEmpty(keywords)) {
                    SearchEngine.getInstance().search(keywords);
                    HashMap<String, String> keywordsAndTime = new HashMap<>();
                    keywordsAndTime.put("search_words_and_time", keywords);
                }
            }
        });

        // Every item tap first closes the page through resetState, then launches either the recent
        // app at that position or one of four fixed targets.
        resultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                resetState();
                HashMap<String, String> settingEvent = new HashMap<String, String>();
                String eventKey = null;
                if (showingRecords) {
                    // The stored component name is looked up in the current app model; a name with
                    // no match gives null, and the tap only closes the page.
                    AppInfo app = LauncherApp.getInstance().getModel().findAppInfo(recentApps.get(position).componentName);
                    if (app != null) {
                        // NEW_TASK is added because the start uses the application context rather
                        // than an activity.
                        app.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityLauncher.startActivitySafely(LauncherApp.getInstance().getContext(), app.intent);
                        EventTracker.logAction("search_category", "search_record");
                    }
                } else {
                    // Positions follow suggestNames and suggestIcons. Position 0 opens system
                    // settings, 1 and 2 open LoadAdActivity with start_key wallPaper or theme, and
                    // 3 opens SettingsActivity. A position beyond 3 starts nothing and logs a null
                    // key.
                    switch (position) {
                        case 0:
                            eventKey = "setting";
                            getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                            break;
                        case 1:
                            Intent intent = new Intent(getContext(), LoadAdActivity.class);
                            intent.putExtra("start_key", "wallPaper");
                            ActivityLauncher.startActivitySafely(getContext(), intent);
                            eventKey = "wallpaper";
                            break;
                        case 2:
                            Intent intent1 = new Intent(getContext(), LoadAdActivity.class);
                            intent1.putExtra("start_key", "theme");
                            ActivityLauncher.startActivitySafely(getContext(), intent1);
                            eventKey = "theme";
                            break;
                        case 3:
                            eventKey = "deskSetting";
                            getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                            break;
                    }
                    EventTracker.logEvent("search_category", "search_click", eventKey);
                }
            }
        });

        // Applies the custom font to the whole tree after all views have been found.
        FontManager.applyFontToViews(getContext(), this);
    }

    /**
     * Intercepts only the upward swipe that closes the page; all other touches pass to the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swipeArmed = false;
                // A down while the keyboard is up only hides the keyboard. The gesture stays
                // unarmed and the down point is not recorded, so that gesture cannot close the
                // page.
                if (isKeyboardShown()) {
                    ActivityLauncher.hideSoftInput(inputMethodManager, searchInput);
                    break;
                }
                // Arming only at the bottom stops upward swipes meant to scroll the list from
                // closing the page.
                if (isAtBottom()) {
                    swipeArmed = true;
                }
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX() - touchDownX;
                float y = ev.getY() - touchDownY;
                if (isSwipeUpGesture(x, y)) {
                    // Returning true takes the rest of the gesture from the children; dismiss
                    // ignores repeats while the close runs.
                    dismiss();
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swipeArmed = false;
                break;
        }
        return result;
    }

    /**
     * Feeds the grid in either mode, chosen by showingRecords; items are identified only by
     * position.
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (!showingRecords)
                return suggestNames.length;
            else {
                // In record mode the count is the number of recent apps.
                return recentApps.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the holder of a given convertView; otherwise inflates search_record_item and tags
         * it with a new holder.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AppViewHolder holder;
            View returnedView = convertView;
            if (returnedView == null) {
                View appView = View.inflate(getContext(), R.layout.search_record_item, null);
                FontManager.applyFontToViews(getContext(), (ViewGroup) appView);
                holder = new AppViewHolder(appView);
                appView.setTag(holder);
                returnedView = appView;
            } else {
                holder = (AppViewHolder) returnedView.getTag();
            }
            if (showingRecords) {
                AppInfo app = LauncherApp.getInstance().getModel().findAppInfo(recentApps.get(i).componentName);
                // An app that cannot be found gets a blank cell instead of keeping a recycled
                // view's old content.
                if (app != null) {
                    holder.icon.setImageBitmap(app.iconBitmap);
                    holder.name.setText(app.title.toString());
                } else {
                    holder.icon.setImageDrawable(null);
                    holder.name.setText("");
                }
            } else {
                // The position indexes suggestIcons and suggestNames together.
                Drawable drawable = getResources().getDrawable(suggestIcons[i]);
                holder.icon.setImageDrawable(drawable);
                holder.name.setText(suggestNames[i]);
            }

            // The typeface is applied on every bind, reused views included.
            Typeface typeface = FontManager.getInstance(getContext()).getTypeface();
            if (typeface != null) {
                holder.name.setTypeface(typeface);
            }
            return returnedView;
        }
    }

    /**
     * Caches the icon and label views of one grid cell.
     */
    static class AppViewHolder {

        public ImageView icon;
        public TextView name;

        public AppViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.app_ioc);
            name = (TextView) v.findViewById(R.id.app_name);
        }
    }
}
