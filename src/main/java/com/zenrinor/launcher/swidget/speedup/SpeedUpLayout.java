/*
 * Shows a launcher icon whose drawable displays the running-memory percentage, and runs a "boost"
 * sequence when it is tapped. On creation it builds the drawable, memory manager, animator and
 * result dialog, then starts a loop that polls memory every 3 s. A tap goes through
 * prepareForClean, which either starts a real clean on the shared background thread or, within 60
 * s of the last clean, reuses the earlier results. DefaultSpeedupAnimator then plays the spin,
 * star and countdown animations. When the background clean finishes it returns to the UI thread
 * through cleanComplete, and the end of the animation hands the numbers to onCleanAnimEnd for the
 * result dialog. The outer view and the inner animator share the flags, timestamps and
 * percentages.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile2;
import com.zenrinor.launcher.Hotseat;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.swidget.speedup.view.BoostResultDialog;
import com.themelauncher.pokemon.R;

/**
 * Speedup icon layout
 */
public class SpeedUpLayout extends BubbleTextView implements View.OnClickListener {
    private static final String TAG = "SpeedUpLayoutNew";

    /**
     * Minimum gap between real cleans, 60 s. A tap inside this window replays the animation with
     * the stored results, and polling does not overwrite the cleaned value during it.
     */
    private static final int CLEAN_DURATION = 1000 * 60;
    private static final float WARN_TEMPERATURE = 40.0f;
    /**
     * Serves both as the polling period and as the minimum time after the last clean before
     * another tap is accepted.
     */
    private static final int UPDATE_MEMORY_PERCENT_DELAY = 3 * 1000;

    /**
     * One background thread shared by every instance; the memory clean runs here, off the UI
     * thread.
     */
    private static HandlerThread sCleanThread = new HandlerThread(
            "clean-memory");
    static final Handler sCleanner;

    private BaseSpeedUpDrawable mDrawable;

    private MemoryManager mMemoryManager;

    private CleanAnimator mCleanAnimator;
    private ObjectAnimator mCleanAlertAnim;
    /**
     * Percentage the drawable showed when the boost animation began; the memory countdown
     * subtracts from it.
     */
    private int mLastMemoryPercent;

    /**
     * True from prepareForClean until onCleanAnimEnd or resetAnimParam. While set, taps, polling
     * refreshes and the alert bounce are all suppressed.
     */
    private boolean isAnimRunning = false;

    /**
     * Cleared when a boost starts and set once the background clean has reported back, or at once
     * when the clean is skipped. It decides whether the waiting spin is inserted.
     */
    private boolean isMemoryCleaned = false;
    /**
     * Start time of the current boost. When the clean is skipped it holds the previous clean's
     * time instead, so mLastCleanedTime does not move forward.
     */
    private long mStartCleanedTime;
    private long mLastCleanedTime;
    /**
     * Memory percentage before the clean; compared with mCurrentMemoryPercent to choose how the
     * result is reported.
     */
    private int mBeforeCleanMemoryPercent;
    private int mCurrentMemoryPercent;

    private BoostResultDialog mResultDialog;

    /**
     * Number of percentage points the drawable counts down during the memory-change animation.
     */
    private int mCleanMemoryPercent;

    static {
        // The thread is started before the Handler is built, so getLooper has a running looper to
        // return.
        sCleanThread.start();
        sCleanner = new Handler(sCleanThread.getLooper());
    }

    public SpeedUpLayout(Context context) {
        super(context);
        init();
    }

    public SpeedUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called when the dismiss rotation ends. It swaps the drawable's inner content for the star,
     * keeping the same bounds, and hides the desktop so the star stands alone.
     */
    private void changeIconToStarDrawable() {
        Drawable toDrawable = getContext()
                .getResources()
                .getDrawable(R.drawable.ic_clean_star);
        toDrawable.setBounds(mDrawable.getBounds());
        mDrawable.setDrawable(toDrawable);
        mDrawable.invalidateSelf();
        hideDesktopIcon();
    }

    private void hideDesktopIcon() {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        launcher.getWorkspace().hideWorkspaceItems();
        launcher.getWorkspace().hidePageIndicator();
        // The search bar is touched only when the preference shows it; showDesktopIcon uses the
        // same check to restore it.
        if (LauncherPreference.getInstance().isSearchBarVisible()) {
            launcher.getSearchBar().setVisibility(View.INVISIBLE);
        }
        Hotseat hotseat = launcher.getHotseat();
        if (null != hotseat && hotseat.isShown()) {
            hotseat.setVisibility(View.INVISIBLE);
        }
    }

    private void init() {
        // The view must be created with a Launcher as its context, otherwise this cast throws
        // ClassCastException.
        final Launcher launcher = (Launcher) getContext();
        final DeviceProfile2 grid = launcher.getDeviceProfile();

        mMemoryManager = new MemoryManager(getContext().getApplicationContext());
        int iconSize = grid.getIconSizePx();

        setOnClickListener(this);
        mDrawable = new SpeedUpDrawable(getContext());
        mDrawable.setMemoryPercent(mMemoryManager.getRunMemoryPercent());
        mCleanAnimator = new DefaultSpeedupAnimator();
        mResultDialog = new BoostResultDialog(getContext());

        setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
        // The drawable gets square bounds of the grid's icon size before it becomes the top
        // compound drawable.
        mDrawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, mDrawable, null, null);
        // Starts the self-rescheduling poll loop.
        updateCurrentMemory();

    }

    /**
     * Returns true when more than 60 s have passed since the last clean, meaning a real clean is
     * allowed again. For example, a clean 30 s ago gives false.
     */
    private boolean isClean() {
        return System.currentTimeMillis() - mLastCleanedTime > CLEAN_DURATION;
    }

    private void prepareForClean() {
        isAnimRunning = true;
        isMemoryCleaned = false;
        LauncherApp.getInstance().setSpeedingUp(true);
        // Same 60 s test as isClean. A real clean records the "before" percent and the start time,
        // then queues the background task.
        if (System.currentTimeMillis() - mLastCleanedTime > CLEAN_DURATION) {
            mBeforeCleanMemoryPercent = mMemoryManager.getRunMemoryPercent();
            mStartCleanedTime = System.currentTimeMillis();
            startCleanTask();
        } else {
            isMemoryCleaned = true;
            // Reusing the current percent as the "before" value makes the final listener take its
            // equal-values branch. Setting the start time to the previous clean's time makes the
            // countdown compute zero.
            mBeforeCleanMemoryPercent = mCurrentMemoryPercent;
            mStartCleanedTime = mLastCleanedTime;
        }

    }

    /**
     * Removes the star content set by changeIconToStarDrawable and brings the desktop items back.
     */
    private void resetSpeedupDrawable() {
        mDrawable.setDrawable(null);
        mDrawable.invalidateSelf();
        showDesktopIcon();
    }

    private void showDesktopIcon() {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        launcher.getWorkspace().showWorkspaceItems();
        launcher.getWorkspace().showPageIndicator();
        if (LauncherPreference.getInstance().isSearchBarVisible()) {
            launcher.getSearchBar().setVisibility(View.VISIBLE);
        }
        Hotseat hotseat = launcher.getHotseat();
        if (null != hotseat) {
            hotseat.setVisibility(View.VISIBLE);
        }
    }

    private void startBounceAnim() {
        // Ends any running bounce first, so two animators never drive the view's scale at the same
        // time.
        if (null != mCleanAlertAnim && mCleanAlertAnim.isRunning()) {
            mCleanAlertAnim.end();
        }
        // Keyframes on the view's own scaleX and scaleY over 600 ms, ending at 1.0 so the icon
        // returns to normal size.
        mCleanAlertAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 1.0f,
                        0.92f, 1.0f, 1.05f, 1.1f, 1.00f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f, 1.0f,
                        0.92f, 1.0f, 1.05f, 1.11f, 1.00f));
        mCleanAlertAnim.setInterpolator(new AccelerateInterpolator());
        mCleanAlertAnim.setDuration(600);
        mCleanAlertAnim.start();
    }

    private void startCleanTask() {

        final Runnable cleanTask = new Runnable() {

            @Override
            public void run() {
                // Skips the clean if the flag is already set by the time the task runs on the
                // background thread.
                if (!isMemoryCleaned) {
                    // Clean memory, then report the result on the UI thread
                    mMemoryManager.CleanMemory();
                    // Posts back to the UI thread, so mCurrentMemoryPercent and the animator are
                    // only touched there.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            mCurrentMemoryPercent = mMemoryManager
                                    .getRunMemoryPercent();
                            cleanComplete();
                        }
                    });
                }
            }
        };
        sCleanner.post(cleanTask);
    }

    /**
     * Reschedules itself every 3 s on every run, whatever the outcome. It refreshes the drawable
     * only when no animation is running and more than 60 s have passed since the last boost began.
     * For example, a poll 30 s after a boost started leaves the cleaned value on screen.
     */
    private void updateCurrentMemory() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAnimRunning
                        && System.currentTimeMillis() - mStartCleanedTime > CLEAN_DURATION) {
                    int memoryPercent = mMemoryManager.getRunMemoryPercent();
                    mDrawable.setMemoryPercent(memoryPercent);
                    mDrawable.invalidateSelf();
                    NotificationUtils.checkSpeedup(getContext(), memoryPercent);
                }
                updateCurrentMemory();
            }
        }, UPDATE_MEMORY_PERCENT_DELAY);

    }

    /**
     * Marks the clean done and stops the waiting spin. If the spin has not started yet, the flag
     * alone makes the first-step listener leave it out.
     */
    public void cleanComplete() {
        isMemoryCleaned = true;
        mCleanAnimator.cancelWaiting();
    }

    /**
     * Re-enables workspace touch, clears the app-wide speeding-up flag and shows the dialog. The
     * 60 s window is timed from mStartCleanedTime, the moment the boost began.
     */
    public void onCleanAnimEnd(int memoryPercent, int sortAppNumber,
            boolean isNoAppKill) {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        launcher.getWorkspace().setTouchEnable(true);
        LauncherApp.getInstance().setSpeedingUp(false);
        mLastCleanedTime = mStartCleanedTime;
        isAnimRunning = false;
        mResultDialog.show();
        mResultDialog.startProgressAnim(memoryPercent, isNoAppKill, sortAppNumber
                + "M");
    }

    @Override
    public void onClick(View v) {
        // A tap is accepted only when no animation is running and at least 3 s have passed since
        // the last clean.
        if (!isAnimRunning
                && System.currentTimeMillis() - mLastCleanedTime >= UPDATE_MEMORY_PERCENT_DELAY) {
            mResultDialog.getAdData();
            prepareForClean();
            EventTracker.logEvent("widgets_speedup", "speedup_start_click", "speedup_click_boost");
            mCleanAnimator.startCleanAnim();
        }

    }

    /**
     * Clears only the running flag; workspace touch and the app-wide speeding-up flag stay as they
     * are.
     */
    public void resetAnimParam() {
        isAnimRunning = false;
    }

    /**
     * Bounces the icon as a prompt when idle, when a real clean is allowed again and when memory
     * use is at least 70%.
     */
    public void startAlertCleanAnim() {
        if (!isAnimRunning && isClean()
                && mMemoryManager.getRunMemoryPercent() >= 70) {
            startBounceAnim();
        }
    }

    /**
     * startCleanAnim plays the whole boost sequence; cancelWaiting stops the open-ended spin once
     * the clean has finished.
     */
    interface CleanAnimator {
        void startCleanAnim();

        void cancelWaiting();
    }

    /**
     * Plays a 200 ms pulse, then a 2 s accelerating spin, then an optional 8 s waiting spin if the
     * clean is still running. After that come the dismiss, star and zoom-back sequence, the memory
     * countdown and the final result.
     */
    class DefaultSpeedupAnimator implements CleanAnimator {

        private static final long ROTATE_DISMISS_ANGLE = 1080 * 8 / 3;
        private static final long START_ROTATE_DEGREE = 450;
        private static final long CHANGE_MEMORY_DURATION = 2000;
        private static final long DRAWABLE_SHOW_DURATION = 500;
        private static final long SHOW_STAR_DURATION = 300;
        private static final long HIDE_STAR_DURATION = 1000;
        private static final long ROTATE_ANGLE = 1080 * 5;
        private static final int WAIT_CLEAN_DURATION = 8000;
        /**
         * With the linear interpolator below, this gives 28800 degrees over 8000 ms, a constant
         * 3600 degrees per second.
         */
        private static final long ROTATE_WAIT_ANGLE = 28800;
        private static final int ROTATE_DURATION = 2000;
        private ValueAnimator mWaitingCleanAnim;
        private float mRotateAndScaleAnimTotalAngle;
        private ValueAnimator mRotateMemoryAccAnim;
        private AnimatorSet mFirstStepAnimset;

        /**
         * Builds new animators on each call, so listeners added in startCleanAnim never pile up on
         * earlier objects.
         */
        private void initCleanMemoryAnim() {
            ValueAnimator preRotateAnim = ValueAnimator.ofFloat(1, 0.8f, 1);
            preRotateAnim
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (Float) animation.getAnimatedValue();
                            mDrawable.setScaleX(scale);
                            mDrawable.setScaleY(scale);
                            mDrawable.invalidateSelf();
                        }
                    });
            preRotateAnim.setInterpolator(new LinearInterpolator());
            // 2000 / 10 gives a 200 ms pulse.
            preRotateAnim.setDuration(ROTATE_DURATION / 10);

            mRotateMemoryAccAnim = ValueAnimator.ofFloat(0, 1);
            mRotateMemoryAccAnim
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Passes the angle for the current fraction, from 0 to 5400 (1080 * 5)
                            // degrees.
                            float nowAngle = (Float) animation.getAnimatedValue()
                                    * ROTATE_ANGLE;
                            mDrawable.addStartAngle(nowAngle);
                            mDrawable.invalidateSelf();
                        }
                    });
            mRotateMemoryAccAnim.setDuration(ROTATE_DURATION);
            mRotateMemoryAccAnim
                    .setInterpolator(new AccelerateInterpolator(0.8f));
            mFirstStepAnimset = new AnimatorSet();
            // The pulse finishes before the accelerating spin starts.
            mFirstStepAnimset.play(preRotateAnim).before(mRotateMemoryAccAnim);

            mWaitingCleanAnim = ValueAnimator.ofFloat(0, 1);
            mWaitingCleanAnim
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float nowAngle = (Float) animation.getAnimatedValue()
                                    * ROTATE_WAIT_ANGLE;
                            mDrawable.addStartAngle(nowAngle);
                            mDrawable.invalidateSelf();
                        }
                    });
            mWaitingCleanAnim.setInterpolator(new Interpolator() {

                @Override
                public float getInterpolation(float input) {
                    return input;
                }
            });
            mWaitingCleanAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Resets the drawable's parameters before the waiting spin starts supplying
                    // angles.
                    mDrawable.resetParam();
                }
            });
            mWaitingCleanAnim.setDuration(WAIT_CLEAN_DURATION);
        }

        /**
         * Counts the drawable down from mLastMemoryPercent by mCleanMemoryPercent, with the
         * duration set to 2000 ms per 100 points. For example, with 80 before and 50 after, 30
         * points give 600 ms, and at fraction 0.5 the drawable shows 80 - 15 = 65.
         */
        private ValueAnimator initMemoryChangeAnim() {
            ValueAnimator amimeChangeAnim = ValueAnimator.ofFloat(0, 1);
            amimeChangeAnim
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float nowMeasure = (Float) animation.getAnimatedValue();
                            int nowMemoryPercent = (int) (nowMeasure * mCleanMemoryPercent);
                            mDrawable
                                    .setMemoryPercent(mLastMemoryPercent
                                            - nowMemoryPercent);
                            mDrawable.invalidateSelf();
                        }
                    });
            amimeChangeAnim.addListener(new AnimatorListenerAdapter() {

                public void onAnimationStart(Animator animation) {
                    // Computed only for a real clean, where the start time is more than 60 s after
                    // the previous clean. A replayed boost gets 0 points and a 0 ms duration, and
                    // a negative difference is clamped to 0.
                    if (mStartCleanedTime - mLastCleanedTime > CLEAN_DURATION) {
                        mCleanMemoryPercent = mLastMemoryPercent
                                - mCurrentMemoryPercent;
                        mCleanMemoryPercent = mCleanMemoryPercent > 0 ? mCleanMemoryPercent
                                : 0;
                    } else {
                        mCleanMemoryPercent = 0;
                    }
                    animation
                            .setDuration((long) (mCleanMemoryPercent * 1.0f / 100 * CHANGE_MEMORY_DURATION));
                };
            });
            return amimeChangeAnim;
        }

        /**
         * Rotates the memory icon back while shrinking it, grows the star, spins and shrinks the
         * star out, then restores the desktop and zooms the icon back with a slight overshoot.
         */
        private AnimatorSet initScaleAnim() {

            ValueAnimator dismissRotateAnim = ValueAnimator.ofFloat(1, 0);
            dismissRotateAnim
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float nowRadio = (Float) animation.getAnimatedValue();
                            // Rotation runs from -total toward 0 as the value falls from 1 to 0.
                            float nowAngle = -nowRadio
                                    * mRotateAndScaleAnimTotalAngle;
                            mDrawable.setRotation(nowAngle);
                            mDrawable.invalidateSelf();
                        }
                    });
            dismissRotateAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    changeIconToStarDrawable();
                    mDrawable.resetParam();
                }
            });
            dismissRotateAnim
                    .setInterpolator(new AccelerateInterpolator() {
                        @Override
                        public float getInterpolation(float x) {
                            // Returns 9 at x = 1, beyond the usual 0–1 range, so the value rushes
                            // past 0. For example, x = 0.1 gives 0.81, which is already a value of
                            // 0.19.
                            return (8 * x + x * x);
                        }
                    });
            dismissRotateAnim.setDuration(DRAWABLE_SHOW_DURATION);

            // Shrinks the drawable from full size to zero alongside the dismiss rotation.
            ValueAnimator dismissAlphaAnim = ValueAnimator.ofFloat(1, 0);
            dismissAlphaAnim
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float nowPercent = (Float) animation.getAnimatedValue();
                            mDrawable.setScaleX(nowPercent);
                            mDrawable.setScaleY(nowPercent);
                        }
                    });

            dismissAlphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Set when this scale-down starts: 2790 degrees plus what is left of the
                    // current turn. For example, a start angle of 100 gives 2790 + 260 = 3050.
                    mRotateAndScaleAnimTotalAngle = 2790
                            + (360 - mDrawable.getStartAngle() % 360);
                }
            });
            dismissAlphaAnim.setInterpolator(new DecelerateInterpolator(
                    0.8f));
            dismissAlphaAnim.setDuration(DRAWABLE_SHOW_DURATION);

            ValueAnimator showStarAnim = ValueAnimator.ofFloat(0, 1);
            showStarAnim
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float nowPercent = (Float) animation.getAnimatedValue();
                            mDrawable.setScaleX(nowPercent);
                            mDrawable.setScaleY(nowPercent);
                            mDrawable.invalidateSelf();
                        }
                    });
            showStarAnim.setInterpolator(new DecelerateInterpolator(0.8f));
            showStarAnim.setDuration(SHOW_STAR_DURATION);

            ValueAnimator hideStarAnim = ValueAnimator.ofFloat(1, 0);
            hideStarAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float nowScale = (Float) animation.getAnimatedValue();
                    // Scale stays put until the value reaches 0.5, then shrinks at double rate, so
                    // 0.25 gives scale 0.5. Rotation goes from 450 degrees to 0.
                    if (nowScale <= 0.5f) {
                        mDrawable.setScaleX(nowScale * 2);
                        mDrawable.setScaleY(nowScale * 2);
                    }
                    mDrawable.setRotation(nowScale * START_ROTATE_DEGREE);
                    mDrawable.invalidateSelf();
                }
            });
            hideStarAnim.setDuration(HIDE_STAR_DURATION);
            hideStarAnim.setInterpolator(new AccelerateInterpolator(0.6f));
            hideStarAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDrawable.setRotation(Float.MAX_VALUE);
                    resetSpeedupDrawable();
                    mDrawable.invalidateSelf();
                }

            });

            // Keyframes 0 → 1 → 1.05 → 1 bring the memory icon back with a small overshoot.
            ValueAnimator animAlertZoom = ValueAnimator.ofFloat(0, 1, 1.05f, 1);

            animAlertZoom
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float nowAlpha = (Float) animation.getAnimatedValue();
                            mDrawable.setScaleX(nowAlpha);
                            mDrawable.setScaleY(nowAlpha);
                            mDrawable.invalidateSelf();
                        }
                    });
            animAlertZoom.setInterpolator(new AccelerateInterpolator());
            animAlertZoom.setDuration(DRAWABLE_SHOW_DURATION);
            animAlertZoom
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });

            // Rotate and shrink play together; the star shows after them, hides next, and the
            // zoom-back runs last.
            AnimatorSet set = new AnimatorSet();
            set.play(dismissRotateAnim).before(showStarAnim);
            set.play(dismissRotateAnim).with(dismissAlphaAnim);
            set.play(showStarAnim).before(hideStarAnim);
            set.play(hideStarAnim).before(animAlertZoom);
            return set;
        }

        @Override
        public void cancelWaiting() {
            // Cancels only a running spin; one that has not started yet is handled by
            // isMemoryCleaned.
            if (null != mWaitingCleanAnim && mWaitingCleanAnim.isRunning()) {
                mWaitingCleanAnim.cancel();
            }
        }

        @Override
        public void startCleanAnim() {
            // Touch stays off until onCleanAnimEnd turns it back on.
            LauncherApp.getInstance().getLauncher().getWorkspace()
                    .setTouchEnable(false);

            initCleanMemoryAnim();

            AnimatorSet scaleRotateSet = initScaleAnim();

            ValueAnimator meamoryChangeAnim = initMemoryChangeAnim();

            // Captures the displayed percentage as the countdown's starting point, after the
            // animators are built but before any of them runs.
            mLastMemoryPercent = mDrawable.getMemoryPercent();

            if (null != mRotateMemoryAccAnim && mWaitingCleanAnim != null) {
                final AnimatorSet scaleToIconSet = new AnimatorSet();
                scaleToIconSet.play(scaleRotateSet).before(meamoryChangeAnim);

                scaleRotateSet.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The label is hidden while the icon and star animate and is restored to
                        // the widget title afterwards.
                        setText(getContext().getResources().getString(
                                R.string.widget_speedup));
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        setText(null);
                    }
                });

                mRotateMemoryAccAnim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        final AnimatorSet set = new AnimatorSet();
                        // Reads the flag at the moment the first spin ends. If the clean is still
                        // running, the waiting spin goes first, and cleanComplete cancels it when
                        // the clean finishes.
                        if (!isMemoryCleaned) {
                            set.play(mWaitingCleanAnim).before(scaleToIconSet);
                        } else {
                            set.play(scaleToIconSet);
                        }
                        set.addListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                long totalMemory = mMemoryManager.getTotalMemory();
                                int cleanPercent = 0;
                                // When nothing changed and use was at least 70%, a value from 59
                                // to 69 is reported as current. For example, 75 before and 75
                                // after can report 64, so 11 points are cleaned. Below 70, zero
                                // points are cleaned.
                                if (mBeforeCleanMemoryPercent == mCurrentMemoryPercent) {
                                    if (mCurrentMemoryPercent < 70) {
                                        cleanPercent = 0;
                                    } else {
                                        mBeforeCleanMemoryPercent = mCurrentMemoryPercent;
                                        mCurrentMemoryPercent = (int) (70 - (Math
                                                .random() * 10 + 1));
                                        cleanPercent = mBeforeCleanMemoryPercent
                                                - mCurrentMemoryPercent;
                                    }
                                } else {
                                    // A changed percentage goes through
                                    // MemoryManager.getCleanedPercent instead.
                                    cleanPercent = MemoryManager.getCleanedPercent(
                                                    mBeforeCleanMemoryPercent,
                                                    mCurrentMemoryPercent);
                                    Log.d(TAG, "onAnimationEnd: "
                                            + ( cleanPercent));
                                }
                                mDrawable.setMemoryPercent(mCurrentMemoryPercent);
                                mDrawable.invalidateSelf();

                                // The share of total memory freed; the dialog shows it with an "M"
                                // suffix. For example, 4000 total at 10% gives 400.
                                int sortAppNumber = (int) (totalMemory
                                        * cleanPercent / 100);
                                // The "nothing killed" result is reported whenever zero points
                                // were cleaned.
                                boolean isNoAppKill = cleanPercent == 0 ? true
                                        : false;
                                onCleanAnimEnd(mCurrentMemoryPercent,
                                        sortAppNumber, isNoAppKill);
                            };
                        });
                        set.start();
                    }
                });
                // Only the first step is started here; every later stage is chained through the
                // listeners above.
                mFirstStepAnimset.start();
            }
        }

    }

}
