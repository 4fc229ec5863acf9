/*
 * A search bar that routes taps on its search and voice buttons, swaps in a new hot word every ten
 * seconds while attached, and plays a fading white ripple on each swap. onFinishInflate finds the
 * child views and checks once whether any app handles voice search. Taps and long presses do
 * nothing while the search-bar preference says the bar is hidden. The ripple's radius, alpha and
 * running flag are written by the animator and read by dispatchDraw, which paints the ripple over
 * the children.
 */
package com.zenrinor.launcher.swidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.search.HotWordsManager;
import com.zenrinor.launcher.search.SearchPage;
import com.zenrinor.launcher.search.SearchPageAdapter;
import com.zenrinor.launcher.util.SearchBarHelper;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

import java.util.List;

public class SearchLayout extends LinearLayout implements OnClickListener, OnLongClickListener {

    private boolean mIsAnimRunning = false;
    private static final long UPDATE_ANIM_DURATION = 800;
    private static final String TAG = "SearchLayout";
    private Context mContext;

    private float mAnimRadius;
    /**
     * The radius grows linearly with animated progress from -1 to 2000 px. At progress 0.5 it is
     * -1 + 2001 * 0.5 = 999.5.
     */
    private float mStartAnimRadius = -1;
    private float mEndAnimRadius = 2000;

    private float mAnimCycleCenterX = 0.4f, mAnimCycleCenterY = 0.5f;

    private Paint mAnimPaint;
    private int mAlpha;
    /**
     * Alpha fades from 200 to 0 with progress. At 0.5 it is (int) (200 - 100) = 100.
     */
    private int mStartAlpha = 200, mEndAlpha = 0;

    public SearchLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        setOnClickListener(this);
        setOnLongClickListener(this);

        mAnimPaint = new Paint();
        mAnimPaint.setAntiAlias(true);
        // Opaque white; dispatchDraw sets the alpha for each frame.
        mAnimPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the ripple on top of the child views.
        super.dispatchDraw(canvas);
        Log.d(TAG, "dispatchDraw: " + mAlpha + ": " +mAnimRadius);
        if (mIsAnimRunning) {
            mAnimPaint.setAlpha(mAlpha);
            // The centre sits at a fifth of the width and half the height, both from integer
            // division. A 1080 x 168 bar gives (216, 84).
            canvas.drawCircle(getWidth() / 5, getHeight() / 2,
                    mAnimRadius, mAnimPaint);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {

        // While the preference hides the bar, every tap is ignored.
        boolean visible = LauncherPreference.getInstance().isSearchBarVisible();
        if (!visible) return;

        SearchPage searchPage = ((Launcher) mContext).getSearchPage();
        switch (v.getId()) {
            // Text that is not empty and not the default hint starts a web search for it; any
            // other text opens the search page.
            case R.id.search_btn:
                if (mSearchInput != null) {
                    String keyword = (String) mSearchInput.getText();
                    // Comparing with the default hint stops the placeholder text from being
                    // searched as if it were a keyword.
                    String searchPlaceHint = getContext().getString(R.string.desk_search_hint_default);
                    if (!TextUtils.isEmpty(keyword) &&
                            !searchPlaceHint.equals(keyword)) {
                        EventTracker.trackEvent("search_category", "search_hot_word", "desk");
                        SearchPageAdapter.startWebSearch(keyword);
                    } else {
                        searchPage.showFromClick();
                    }
                } else {
                    searchPage.showFromClick();
                }
                break;
            case R.id.search_voice_btn:
                // activities is filled in onFinishInflate, and voice recognition starts only if at
                // least one app handles hands-free voice search.
                if (activities.size() != 0) {
                    try {
                        Intent voiceSearchIntent = new Intent(
                                RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
                        voiceSearchIntent.putExtra(
                                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                        voiceSearchIntent.putExtra(
                                RecognizerIntent.EXTRA_PROMPT, " start speak");
                        mContext.startActivity(voiceSearchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Taps on the layout itself, or on any other view using this listener, open the search
            // page.
            default:
                searchPage.showFromClick();
                break;
        }

    }

    private TextView mSearchInput;
    private ImageButton searchImg;
    private ImageButton voice;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voice = (ImageButton) findViewById(R.id.search_voice_btn);
        voice.setOnClickListener(this);

        searchImg = (ImageButton) findViewById(R.id.search_btn);
        searchImg.setOnClickListener(this);

        mSearchInput = (TextView) findViewById(R.id.search_content);
        ViewStyler.applyStyle(this);

        // This query runs once per inflate. Its result decides both whether the voice button is
        // visible and whether voice taps do anything.
        activities = mContext.getPackageManager().
                queryIntentActivities(new Intent(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE), 0);
        if (activities.size() == 0) {
            // INVISIBLE keeps the button's space, so the other children do not move.
            voice.setVisibility(INVISIBLE);
        }
    }

    private List activities;

    private static final long HOT_WORD_PERIOD = 10000;

    /**
     * Every HOT_WORD_PERIOD the bar turns to another hot word, with the update ripple, while it
     * is attached and hot words are known.
     */
    private final Runnable mHotWordTurn = new Runnable() {
        @Override
        public void run() {
            if (mSearchInput != null && HotWordsManager.getInstance().hasHotWords(mContext)) {
                mSearchInput.setText(HotWordsManager.getInstance().pickRandom().titleText);
                startUpdateAnim();
            }
            // Reposting on every run, even when no hot word was set, keeps the cycle going until
            // hot words become available.
            postDelayed(this, HOT_WORD_PERIOD);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first hot word appears right after attach; later ones follow every HOT_WORD_PERIOD.
        post(mHotWordTurn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback stops the reposting cycle, so a later attach starts one fresh
        // cycle instead of adding a second.
        removeCallbacks(mHotWordTurn);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean visible = LauncherPreference.getInstance().isSearchBarVisible();
        // Returning false while the bar is hidden leaves the long press unconsumed.
        if (!visible) return false;
        EventTracker.trackEvent("launcher_setting", "hide_search_bar", "long_click");
        // Touches on the drag layer are switched off before the hide-bar option is shown.
        LauncherApp.getInstance().getLauncher().getDragLayerWrapper().setTouchEnable(false);

        SearchBarHelper.showHideSearchBarOption(mContext);
        return true;
    }

    public void startUpdateAnim() {
        // A hot word that arrives during a ripple does not restart it; the running ripple plays to
        // the end.
        if (mIsAnimRunning) {
            return;
        }
        mIsAnimRunning = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float process = (Float) animation.getAnimatedValue();
                mAnimRadius = mStartAnimRadius + (mEndAnimRadius
                        - mStartAnimRadius) * process;
                mAlpha = (int) (mStartAlpha + (mEndAlpha - mStartAlpha)
                        * process);
                Log.d(TAG, "onAnimationUpdate: " + mAlpha +  "mAnimRadius= " + mAnimRadius);
                // invalidate leads to dispatchDraw, which reads the radius and alpha just written.
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag stops dispatchDraw painting the circle and lets the next hot
                // word start a new ripple.
                mIsAnimRunning = false;
            }
        });
        animator.setDuration(UPDATE_ANIM_DURATION);
        // Progress follows t to the power 1.6, twice the 0.8 factor, so halfway through the time
        // the ripple is about 33% done and it speeds up toward the end.
        animator.setInterpolator(new AccelerateInterpolator(0.8f));
        animator.start();
    }
}
