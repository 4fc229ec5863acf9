/*
 * Four-digit PIN screen that guards the hidden apps. Keypad clicks feed addDigit, which fills the
 * circles and, on the fourth digit, posts a check to the handler. A match resets the
 * PasswordErrorLimiter counters and opens the hidden apps. A miss records an error, clears the
 * input and shakes the circles. When the limiter reports a lockout, the screen enters
 * INPUT_STATE_LOCK and a once-per-second MSG_LOCK_TIME chain counts down in tipsView. onResume
 * must run before any countdown, since it creates timeFormat and resumes a lock the limiter still
 * holds.
 */
package com.zenrinor.launcher.hideapps;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.BaseActivity;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class EnterPasswordActivity extends BaseActivity {

    private TextView titleView;
    private TextView tipsView;
    private PressedImageView backButton;
    private FrameLayout rootView;
    private View circleOne;
    private View circleTwo;
    private View circleThree;
    private View circleFour;
    /**
     * Starts as four nulls because the circle fields are still unset at this point. initViews
     * fills each slot from circleIds, in the same order.
     */
    private View[] circleViews = {circleOne, circleTwo, circleThree, circleFour};
    private int[] circleIds = {R.id.circle_one, R.id.circle_two, R.id.circle_three, R.id.circle_four};
    /**
     * The ten digit keys plus clear. All of them get this activity as their click listener.
     */
    private int[] numberIds = {R.id.number_one, R.id.number_two, R.id.number_three,
            R.id.number_four, R.id.number_five, R.id.number_six, R.id.number_seven,
            R.id.number_eight, R.id.number_nine, R.id.number_zero, R.id.number_clear};
    /**
     * The digits typed so far, compared as a plain string to password, which initViews loads from
     * preferences.
     */
    private String input = "";
    private String password= "";

    private static final int INPUT_STATE_NORMAL = 100;
    private static final int INPUT_STATE_LOCK = 101;

    private static final int MSG_CHECK_PASSWORD = 103;
    private static final int MSG_LOCK_TIME = 104;

    /**
     * Runs both the delayed password check and the countdown ticks on the main thread, so they can
     * touch views and fields directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_PASSWORD:
                    // On a match, the limiter's error count and timers are cleared so the next
                    // wrong entry starts from zero. The screen then closes and the hidden apps
                    // open; any failure to reach the launcher is ignored.
                    if(input.equals(password)) {
                        lockManager.setErrorStartTime(0);
                        lockManager.setErrorNum(0);
                        lockManager.setThresholdTime(0);
                        finish();
                        try {
                            LauncherApp.getInstance().getLauncher().openHideApps();
                        } catch (Exception ignored) {
                        }

                    } else {
                        // isLockedOut records this error with the limiter. A true result starts a
                        // fresh 60000 ms lock, first shown as 01:00.
                        if(isLockedOut()) {
                            EventTracker.sendEvent("hide_apps", "hide_locked");
                            inputState = INPUT_STATE_LOCK;
                            lockRemaining = 60000L;
                            showLockCountdown(lockRemaining);
                        } else {
                            inputState = INPUT_STATE_NORMAL;
                        }

                        // On every wrong entry the input is wiped and the circles emptied and
                        // shaken, whether or not a lock began.
                        titleView.setText(getResources().getString(R.string.pref_please_enter_password));
                        updateCircles(0);
                        input = "";
                        shakeInput();
                    }
                    break;
                case MSG_LOCK_TIME:
                    // While paused, the tick is consumed without scheduling another, which ends
                    // the chain. onResume restarts it from the limiter's remaining time.
                    if (resumed) {
                        // Stops at the last second instead of showing 00:00. From 60000, the ticks
                        // show 00:59 down to 00:01; on the tick after 00:01, lockRemaining is 1000
                        // and the lock lifts.
                        if (lockRemaining <= 1000l) {
                            tipsView.setText("");
                            inputState = INPUT_STATE_NORMAL;
                            return false;
                        }

                        lockRemaining = lockRemaining - 1000l;
                        showLockCountdown(lockRemaining);
                    }
                    break;
            }
            return false;
        }
    });
    private int inputState;
    private Vibrator vibrator;
    private LinearLayout circlesLayout;
    private SimpleDateFormat timeFormat;
    private Toolbar toolbar;
    private PasswordErrorLimiter lockManager;
    private boolean resumed;
    private long lockRemaining;

    /**
     * Marks circles 0 to selected-1 as pressed and the rest as unpressed. For example, selected 2
     * fills circles one and two.
     */
    private void updateCircles(int selected) {
        for(int i=0; i<circleViews.length; i++) {
            if(i<selected) {
                circleViews[i].setPressed(true);
            } else {
                circleViews[i].setPressed(false);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showLockCountdown(long remainTime) {
        String lockTime = timeFormat.format(remainTime);
        tipsView.setText(getResources().getString(
                R.string.pref_hide_apps_password_tip_one) + " " + lockManager.getErrorNum() + " "
                + getResources().getString(R.string.pref_hide_apps_password_tip_two)
                + " " + lockTime + " " + getResources().getString(R.string.pref_hide_apps_password_tip_three));
        handler.sendEmptyMessageDelayed(MSG_LOCK_TIME, 1000);
    }

    /**
     * Appends only in normal state. The fourth digit posts MSG_CHECK_PASSWORD with a 50 ms delay,
     * so the fourth circle is updated before the check runs.
     */
    private void addDigit(String digit) {
        switch (inputState) {
            case INPUT_STATE_NORMAL:
                input = input + digit;
                updateCircles(input.length());
                if (input.length() == 4) {
                    Message msg = Message.obtain();
                    msg.what = MSG_CHECK_PASSWORD;
                    handler.sendMessageDelayed(msg, 50);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Not a pure query: every call goes through recordPasswordError, so it runs exactly once per
     * wrong entry.
     */
    private boolean isLockedOut(){
        return lockManager.recordPasswordError();
    }

    /**
     * Moves the circles row sideways through 50, -50, 50, -50, 0 px over 500 ms with a bounce,
     * copying each value into translationX by hand. It also vibrates for the same 500 ms.
     */
    private void shakeInput() {
        ValueAnimator va = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("translateX", 50, -50, 50, -50, 0));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float updatedValue = (Float) animation.getAnimatedValue("translateX");
                circlesLayout.setTranslationX(updatedValue);
            }
        });

        va.setDuration(500);
        va.setInterpolator(new BounceInterpolator());
        va.setTarget(circlesLayout);
        va.start();
        vibrator.vibrate(500);
    }

    /**
     * Backspace. Returns early on empty input, so substring never sees a negative end.
     */
    private void deleteDigit() {
        if(input.length() == 0) {
            return;
        }
        input = input.substring(0, input.length() - 1);
        updateCircles(input.length());
    }

    private void clearInput() {
        input = "";
        updateCircles(0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_set_password_activity_layout;
    }

    @Override
    protected void initToolbar() {
        // From KitKat on, the status bar is made translucent over this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.set_new_password);
        circlesLayout = (LinearLayout) findViewById(R.id.ll_circles);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        tipsView = (TextView) findViewById(R.id.password_tips);
        for(int i=0; i<circleIds.length; i++) {
            circleViews[i] = findViewById(circleIds[i]);
        }

        // Every digit key and clear route to onClick; the back key is wired separately below.
        for(int i=0; i<numberIds.length; i++) {
            findViewById(numberIds[i]).setOnClickListener(this);
        }

        backButton = (PressedImageView) findViewById(R.id.number_back);
        backButton.setOnClickListener(this);
        LauncherBlurBackground.applyBlurredWallpaper(rootView, 4);
        password = LauncherPreference.getInstance().getHideAppPassword();
        titleView.setText(getResources().getString(R.string.pref_please_enter_password));
        inputState = INPUT_STATE_NORMAL;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The limiter is obtained through getInstance and initialised with the application
        // context. Its counters, not fields of this activity, decide the lockout and the remaining
        // time.
        lockManager = PasswordErrorLimiter.getInstance();
        lockManager.init(getApplicationContext());
        ViewStyler.applyStyle(rootView);
    }

    @Override
    public void initData() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // While locked, all keys are ignored, including clear and back.
        if (inputState != INPUT_STATE_LOCK) {
            switch (v.getId()) {
                case R.id.number_one:
                case R.id.number_two:
                case R.id.number_three:
                case R.id.number_four:
                case R.id.number_five:
                case R.id.number_six:
                case R.id.number_seven:
                case R.id.number_eight:
                case R.id.number_nine:
                case R.id.number_zero:
                    // Each digit key carries its digit as its text, which is appended as is.
                    String digit = (String) ((TextView)v).getText();
                    addDigit(digit);
                    break;
                case R.id.number_clear:
                    clearInput();
                    break;
                case R.id.number_back:
                    deleteDigit();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // timeFormat is built here, before any countdown can be shown. UTC keeps the millisecond
        // count from being shifted by the device time zone.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 101 is the limiter's locked state
        if (lockManager.getLockState() == 101){
            inputState = INPUT_STATE_LOCK;
            lockRemaining = lockManager.getRemainingLockTime();
            // Drops any pending tick before restarting the countdown, so only one chain runs.
            handler.removeMessages(MSG_LOCK_TIME);
            showLockCountdown(lockRemaining);
        } else {
            inputState = INPUT_STATE_NORMAL;
        }
    }
}
