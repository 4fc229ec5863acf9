/*
 * A launcher icon that switches to a random wallpaper. It spins a SwitchDrawable while the request
 * runs, then offers a result panel. A click starts a long ValueAnimator and asks the shared
 * SwitchWallpaperManager for a wallpaper, and each frame steps the drawable's angle and colour
 * pairs. On success the next frame sets the drawable to a resting angle and cancels the animator.
 * The end listener then shows the panel after a second, or toasts an error when no success was
 * reported. The panel lives in the launcher's alert-dialog container, which routes touches back
 * through handleTouchEvent. It fades on a touch, a click or a ten-second timer.
 */
package com.zenrinor.launcher.swidget.switchwallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.LauncherAlertDialog;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.swidget.switchwallpaper.beans.WallpaperInfo;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.zenrinor.launcher.DeviceProfile2;
import com.zenrinor.launcher.util.NetworkHelper;
import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

/**
 * use {@link SwitchDrawable} draw background
 */
public class SwitchWallPaperLayout extends BubbleTextView implements View.OnClickListener,
        LauncherAlertDialog.OnTouchClickListener, SwitchWallpaperManager.RandomWallpaperCallback {

    private static final String TAG = "SwitchWallPaperLayout";

    // anim duration
    private static final int ANIM_DURATION = 30000;
    /**
     * 100 full turns over the 30 s duration, which is 1200 degrees a second with linear timing. A
     * run reaches its end only if no result settles it earlier.
     */
    private static final int ANIM_ROTATE_ANGLE = 36000;

    /**
     * Milliseconds before an untouched result panel fades out by itself.
     */
    private static final int AUTO_DISMISS_RESULT_DURATION = 10000;
    private static final int ANIM_DISMISS_RESULT_DURATION = 800;

    private ValueAnimator mAnim;

    private boolean isAnimating = false;
    private boolean isDismissAnimating = false;
    /**
     * When true, the next frame settles the drawable and cancels the animator, as on success; the
     * end listener resets it.
     */
    private boolean shouldCancelAnim = false;

    private WallpaperInfo mDownloadWallpaper;

    private boolean mChangeWallpaperSuccess = false;

    private Drawable mDrawable;

    /**
     * Keeps the latest absolute angle modulo 720, that is four colour pairs × 180 degrees.
     */
    private int mLastSweepAngle = 45;

    private SwitchWallpaperManager switchWallpaperManager;

    // alert dialog
    private LauncherAlertDialog mDialogContainer;
    private View mSwitchResultView;

    private TextView mCancelSwitchTv;
    private TextView mSaveSwitchTv;
    private TextView mMoreSwitchTv;

    /**
     * Colour pairs cycle once per 180 degrees of rotation. The current pair is the background and
     * the next pair floats over it.
     */
    private static final int[][] COLORS = new int[][]{
            {Color.parseColor("#F44336"), Color.parseColor("#E53935"),},
            {Color.parseColor("#2196F3"), Color.parseColor("#1E88E5"),},
            {Color.parseColor("#FFEB3B"), Color.parseColor("#FDD835"),},
            {Color.parseColor("#4CAF50"), Color.parseColor("#43A047"),},
    };

    public SwitchWallPaperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchWallPaperLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Inflated with the dialog container for layout params but not attached; showResultView
     * attaches it. If inflation yields null, the three button fields stay null.
     */
    private View buildResultView() {
        mSwitchResultView = LauncherApp.getInstance().getLauncher()
                .getInflater().inflate(R.layout.switch_wallpaper_result, mDialogContainer, false);
        if (mSwitchResultView != null) {
            mCancelSwitchTv = (TextView) mSwitchResultView.findViewById(R.id.cancel_switch);
            mSaveSwitchTv = (TextView) mSwitchResultView.findViewById(R.id.save_wallpaper);
            mMoreSwitchTv = (TextView) mSwitchResultView.findViewById(R.id.more_wallpaper);
        }
        FontManager.applyFontToViews(getContext(), (ViewGroup) mSwitchResultView);
        return mSwitchResultView;
    }

    private void cancelDownloadTask() {
        switchWallpaperManager.cancelLastRequest();
    }

    /**
     * @return the animation
     */
    private ValueAnimator createSwitchAnimator() {
        // Counts from the starting angle up by 36000.
        ValueAnimator anim = ValueAnimator.ofInt(mLastSweepAngle, mLastSweepAngle + ANIM_ROTATE_ANGLE);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: an animated value of 1000 gives 1000 % 720 = 280, colour index 1, next
                // index 2 and a local angle of 100. So the drawable shows pair 2 floating over
                // pair 1 at 100 degrees.
                int sweepAngle = ((int) animation.getAnimatedValue()) % (COLORS.length * 180);
                int colorIndex = (sweepAngle / 180) % COLORS.length;
                int nextColorIndex;
                if (colorIndex + 1 == COLORS.length) {
                    nextColorIndex = 0;
                } else {
                    nextColorIndex = colorIndex + 1;
                }
                mLastSweepAngle = sweepAngle;
                sweepAngle = sweepAngle % 180;
                // On success or a cancel request, the drawable rests at 45 or 135, keeping the
                // current colour pairs. A local angle of 100 rests at 135, and 30 or 150 rest at
                // 45. Cancelling then runs onAnimationEnd.
                if (mChangeWallpaperSuccess || shouldCancelAnim) {
                    int targetSweepAngle = 45;
                    if (sweepAngle <= 45 || (sweepAngle > 135)) {
                        targetSweepAngle = 45;
                    } else {
                        targetSweepAngle = 135;
                    }
                    ((SwitchDrawable) mDrawable).resetAngle(targetSweepAngle,
                            COLORS[nextColorIndex], COLORS[colorIndex]);

                    animation.cancel();
                } else {
                    ((SwitchDrawable) mDrawable).resetAngle(sweepAngle,
                            COLORS[nextColorIndex], COLORS[colorIndex]);
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                shouldCancelAnim = false;
                setLayerType(LAYER_TYPE_NONE, null);

                // Success shows the panel a second later. Any other end, whether the full run, a
                // cancel request or a cancel from onChangeFailed, shows the generic error toast.
                if (mChangeWallpaperSuccess) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResultView();
                        }
                    }, 1000);
                } else {
                    String otherErrorDownload = getContext().getResources().getString(R.string.other_error_download);
                    Toast.makeText(getContext(), otherErrorDownload, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Returns its input unchanged, so the angle advances at a constant rate.
        anim.setInterpolator(new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        return anim;
    }

    private void dismissResultView() {
        // The flag stops a second fade from starting while one runs. The pending auto-dismiss is
        // removed so it cannot fire after a manual dismiss.
        if (mSwitchResultView != null && !isDismissAnimating) {
            removeCallbacks(mAutoDismissRunnable);
            isDismissAnimating = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(mSwitchResultView, "alpha", 1f, 0f);
            animator.addListener(new ObjectAnimator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The panel is detached only once the fade ends; clearing the flag lets a
                    // later panel be dismissed.
                    mDialogContainer.removeDialogView(mSwitchResultView);
                    isDismissAnimating = false;

                    if (mDownloadWallpaper != null && mDownloadWallpaper.wallpaper != null) {
                        NetworkHelper.getInstance(getContext()).getDownloader().downloadFile(
                                "http://summer.bghcdn.ogqcorp.com/media/images/image/Nonex1280/5/13405.jpg");
                        mDownloadWallpaper.wallpaper.recycle();
                        mDownloadWallpaper = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animator.setDuration(ANIM_DISMISS_RESULT_DURATION);
            animator.start();
        }
    }

    /**
     * init view and param
     */
    private void init() {

        // Sizes the drawable to the launcher's icon size and places it above the label like an app
        // icon. The launcher must already exist when this view is built.
        DeviceProfile2 grid = LauncherApp.getInstance().getLauncher().getDeviceProfile();
        int iconSize = grid.getIconSizePx();
        mDrawable = new SwitchDrawable(mLastSweepAngle, COLORS[1], COLORS[0]);
        mDrawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
        setCompoundDrawables(null, mDrawable, null, null);

        setOnClickListener(this);

        // change wallpaper
        switchWallpaperManager = SwitchWallpaperManager.getsInstance();
        switchWallpaperManager.setWallpaperListener(this);

        mDialogContainer = (LauncherAlertDialog) LauncherApp.getInstance()
                .getLauncher().findViewById(R.id.launcher_alert_dialog);

        // Built once and restarted on each click.
        mAnim = createSwitchAnimator();
    }

    private boolean isViewTouch(MotionEvent ev, View v) {
        if (v != null) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);

            // Compares raw screen coordinates with the view's visible rectangle in screen space; a
            // null view never matches.
            return rect != null && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }
        return false;
    }

    private void randomDownloadWallpaper() {
        switchWallpaperManager.updateWallpaper();
    }

    private void startAnimation() {
        isAnimating = true;
        mChangeWallpaperSuccess = false;

        // Set for the run and cleared in onAnimationEnd.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mAnim.setDuration(ANIM_DURATION);
        // The request starts before the animator. onChangeSuccess only sets a flag, and the next
        // frame picks it up.
        randomDownloadWallpaper();
        mAnim.start();
    }

    /**
     * dismiss dialog
     */
    @Override
    public void dismissView() {
        dismissResultView();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        // Any touch routed here starts fading the panel. A touch inside the button row also runs
        // whichever button it hits and returns true; outside the row it returns false.
        boolean isHandle = false;

        // dismiss result dialog and recycle wallpaper
        dismissResultView();

        // touch inside the result view's buttons
        if (isViewTouch(ev, mDialogContainer.findViewById(R.id.switch_button_container))) {

            if (isViewTouch(ev, mCancelSwitchTv)) {
                EventTracker.trackEvent("custom_widget", "switch_wallpaper", "cancel_switch");
                switchWallpaperManager.changeBack();
            }
            if (isViewTouch(ev, mSaveSwitchTv)) {
                EventTracker.trackEvent("custom_widget", "switch_wallpaper", "save_switch");
                switchWallpaperManager.saveWallpaperToLocal();
            }
            if (isViewTouch(ev, mMoreSwitchTv)) {
                EventTracker.trackEvent("custom_widget", "switch_wallpaper", "switch_open_wallpaper_shop");
                Intent intent = new Intent(getContext(), WallpaperOnlineActivity.class);
                // NEW_TASK together with CLEAR_TASK opens the wallpaper browser as the root of a
                // fresh task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                ActivityLauncher.startActivitySafely(getContext(), intent);
            }

            isHandle = true;
        }

        return isHandle;
    }

    /**
     * True from startAnimation until the animator ends; onClick starts nothing while it is set.
     */
    public boolean isAnimating() {
        return isAnimating;
    }

    @Override
    public void onChangeFailed(String msg) {
        // Acts only while the animator runs. Cancelling also reaches onAnimationEnd, which clears
        // the running flags and shows its own error toast.
        if (mAnim != null && mAnim.isRunning()) {
            mAnim.cancel();
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChangeSuccess(boolean fromDownload) {
        // Only sets the flag. The running animator sees it on its next frame, settles and ends,
        // and its end listener shows the panel.
        mChangeWallpaperSuccess = true;
    }

    @Override
    public void onClick(View v) {
        // There are three cases. If the manager is still switching, a toast shows. If no panel is
        // shown, a run starts unless one is animating. If the panel is showing, the click fades it
        // out.
        if (switchWallpaperManager.isWallpaperSwitching()) {
            String switchingWallpaper = getContext().getResources().getString(R.string.switching_wallpaper);
            Toast.makeText(getContext(), switchingWallpaper, Toast.LENGTH_SHORT).show();
        } else if (mSwitchResultView == null || !mSwitchResultView.isShown()) {
            if (!isAnimating) {
                switchWallpaperManager.setWallpaperListener(this);
                startAnimation();
                EventTracker.trackEvent("custom_widget", "switch_wallpaper", "widget_click");
            }
        } else {
            dismissResultView();
        }
    }

    /**
     * Reuses one panel across runs, resetting the alpha left at 0 by the last fade. It makes this
     * view the container's touch handler for the button row and schedules the automatic fade.
     */
    public void showResultView() {

        if (mSwitchResultView == null) {
            buildResultView();
        }
        if (mSwitchResultView != null) {
            mSwitchResultView.setAlpha(1f);
            mDialogContainer.addDialogView(mSwitchResultView);
            mDialogContainer.setHandlerResId(R.id.switch_button_container);
            mDialogContainer.setTouchClickListener(this);

            postDelayed(mAutoDismissRunnable, AUTO_DISMISS_RESULT_DURATION);
        }
    }

    /**
     * Fades the panel once the delay runs out; dismissResultView removes it, so a manual dismiss
     * cancels the timed one.
     */
    private Runnable mAutoDismissRunnable = new Runnable() {

        @Override
        public void run() {
            dismissResultView();
        }
    };
}
