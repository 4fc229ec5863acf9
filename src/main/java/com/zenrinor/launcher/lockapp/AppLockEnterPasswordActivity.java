/*
 * A four-digit PIN screen that unlocks either the app-lock settings or a protected app, depending
 * on how it was opened. Digit taps build up enteredPassword and grey out matching circles; the
 * fourth digit posts a check message to the handler. A wrong PIN is reported to the shared
 * PasswordErrorTracker, which may start a lockout. During a lockout, a one-second message chain
 * counts down while the screen is resumed, and onResume restarts it from the tracker's remaining
 * time. The security-question dialog is a second way out, leading to the set-password screen.
 */
package com.zenrinor.launcher.lockapp;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.BaseActivity;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.hideapps.PressedImageView;
import com.zenrinor.launcher.lockapp.e.PasswordErrorTracker;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AppLockEnterPasswordActivity extends BaseActivity {

    private PasswordErrorTracker passwordManager;
    private Toolbar toolbar;
    private FrameLayout rootView;
    private Vibrator vibrator;
    private TextView promptText, passwordTips;
    private LinearLayout circlesLayout;
    private Button buttonOne, buttonTwo, buttonThree, buttonFour;

    /**
     * The array starts with four nulls because the fields are still unset at this point. initViews
     * fills each slot by id, so updateCircles must not run before initViews.
     */
    private Button[] circleButtons = new Button[]{buttonOne, buttonTwo, buttonThree, buttonFour};
    private int[] circleIds = new int[]{
            R.id.circle_one, R.id.circle_two, R.id.circle_three, R.id.circle_four
    };
    private int[] numberIds = new int[]{R.id.number_one, R.id.number_two, R.id.number_three,
            R.id.number_four, R.id.number_five, R.id.number_six,
            R.id.number_seven, R.id.number_eight, R.id.number_nine,
            R.id.number_zero, R.id.number_clear};
    // 3: accepting input, 4: locked out after too many wrong attempts
    private int state;
    /**
     * savedPassword is reloaded from preferences on every resume, so a PIN changed elsewhere
     * applies as soon as this screen returns.
     */
    private String enteredPassword = "", savedPassword = "";
    /**
     * This is the remaining lockout time in milliseconds. Each tick of handler message 2 lowers it
     * by 1000.
     */
    private long countdownMillis;
    private SimpleDateFormat timeFormat;
    private PressedImageView backButton;
    private boolean resumed;
    // 1000: opened from settings, 1001: opened as lock screen for a protected app
    private int source;

    /**
     * The first numberOfCircles circles are disabled and the rest are enabled. For example, 2
     * disables circles 0 and 1 and enables 2 and 3. Passing 0 resets all four.
     */
    private void updateCircles(int numberOfCircles) {
        for (int i = 0; i < circleButtons.length; i++) {
            if (i < numberOfCircles) {
                circleButtons[i].setEnabled(false);
            } else {
                circleButtons[i].setEnabled(true);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showCountdown(long countdownMillis) {
        // timeFormat is created in onResume with pattern mm:ss in UTC, so a duration formats as
        // minutes and seconds with no local offset. For example, 60000 becomes 01:00 and 90000
        // becomes 01:30.
        String time = timeFormat.format(countdownMillis);
        passwordTips.setText(getResources().getString(R.string.pref_hide_apps_password_tip_one) + " " + passwordManager.getErrorCount() + " " + getResources().getString(R.string.pref_hide_apps_password_tip_two) + " " + time + " " + getResources().getString(R.string.pref_hide_apps_password_tip_three));

        // Each call schedules the next tick. This is how the countdown chain keeps going until
        // message 2 ends it or the screen stops being resumed.
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Message 1 checks a complete four-digit entry and message 2 is one countdown tick. Returning
     * false lets the Handler's own handleMessage run, and this plain Handler does not override it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (enteredPassword.equals(savedPassword)) {
                        // On a match, all three tracker values are reset, so earlier failures no
                        // longer count toward a lockout.
                        passwordManager.setErrorStartTime(0);
                        passwordManager.setErrorCount(0);
                        passwordManager.setThresholdTime(0);
                        if (source == 1000) {
                            startActivity(new Intent(getApplicationContext(), AppLockManagerActivity.class));
                        }
                        if (source == 1001) {
                            LauncherApp.getInstance().setProtectionEnabled(false);
                        }

                        finish();
                    } else {
                        // isLockedOut also records this failed attempt with the tracker. It must
                        // be called exactly once per wrong entry.
                        if (isLockedOut()) {
                            EventTracker.track("hide_apps", "hide_locked");
                            state = 4;
                            // A fresh lockout always starts at 60 seconds here. Counting down from
                            // 60000, the text shows 01:00, then 00:59, and so on down to 00:01,
                            // and the tick after that clears the tips.
                            countdownMillis = 60 * 1000;
                            showCountdown(countdownMillis);
                        } else {
                            state = 3;
                        }
                        promptText.setText(getResources().getString(R.string.pref_please_enter_password));
                        updateCircles(0);
                        enteredPassword = "";
                        shakeCircles();
                    }
                    break;
                case 2:
                    // While paused no tick is rescheduled, so the chain stops. onResume restarts
                    // it from the tracker's remaining time if the lockout still holds.
                    if (resumed) {
                        // At 1000 ms or less the last second has already been shown, so the
                        // lockout ends and input is accepted again (state 3).
                        if (countdownMillis <= 1000) {
                            passwordTips.setText("");

                            state = 3;
                        } else {
                            countdownMillis -= 1000;
                            showCountdown(countdownMillis);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Digits are only taken in state 3.
     */
    private void appendDigit(String digit) {
        switch (state) {
            case 3:
                enteredPassword += digit;
                updateCircles(enteredPassword.length());
                // On the fourth digit the check is posted 50 ms later rather than run at once, so
                // the fourth circle is updated first.
                if (enteredPassword.length() == 4) {
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessageDelayed(message, 50);
                }
                break;
        }
    }

    private boolean isLockedOut() {
        return passwordManager.recordFailedAttempt();
    }

    private void showForgotPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.app_lock_enter_password_dialog, null);
        TextView questionView = (TextView) dialogView.findViewById(R.id.question);
        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.password);
        // A negative stored index is clamped to 0, so the first question in the array is shown.
        int questionType = LauncherPreference.getInstance().getSecurityQuestionIndex();
        if (questionType < 0) {
            questionType = 0;
        }
        builder.setView(dialogView);
        questionView.setText(getResources().getStringArray(
                R.array.security_settings_questions)[questionType]);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                } else if (LauncherPreference.getInstance()
                        .getSecurityQuestionAnswer()
                        .equals(passwordInput.getText().toString())) {
                    Intent intent = new Intent(getApplicationContext(), AppLockSetPasswordActivity.class);
                    // These extras tell AppLockSetPasswordActivity to run as a set-password flow
                    // started from the menu.
                    intent.putExtra("action", "set");
                    intent.putExtra("from", "menu");
                    startActivity(intent);
                    EventTracker.track("lock_apps", "motify_password");
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    private void shakeCircles() {
        // Over 500 ms the row swings 50 px right, 50 px left, twice, and then settles at 0.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("translateX", 50, -50, 50, -50, 0));
        // A ValueAnimator only computes values, so this listener is what actually moves the row.
        // setTarget does not apply the property.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float translateX = (Float) animation.getAnimatedValue("translateX");
                circlesLayout.setTranslationX(translateX);
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.setTarget(circlesLayout);
        animator.start();
        // The vibration lasts 500 ms, the same as the shake animation.
        vibrator.vibrate(500);
    }

    private void deleteLastDigit() {
        // On an empty entry this does nothing, so a back tap cannot cut an empty string.
        if (enteredPassword.length() == 0) return;

        enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
        updateCircles(enteredPassword.length());
    }

    private void clearInput() {
        enteredPassword = "";
        updateCircles(0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_lock_enter_password_activity_layout;
    }

    @Override
    protected void initToolbar() {
        // Translucent status-bar flags are only set on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void initViews() {
        promptText = (TextView) findViewById(R.id.set_new_password);
        circlesLayout = (LinearLayout) findViewById(R.id.ll_circles);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        passwordTips = (TextView) findViewById(R.id.password_tips);
        for (int i = 0; i < circleIds.length; i++) {
            circleButtons[i] = (Button) findViewById(circleIds[i]);
        }
        for (int i = 0; i < numberIds.length; i++) {
            // number_clear is in numberIds, so it gets the click listener here too. number_back is
            // a separate view and is wired just below.
            findViewById(numberIds[i]).setOnClickListener(this);
        }
        backButton = (PressedImageView) findViewById(R.id.number_back);
        backButton.setOnClickListener(this);
        LauncherBlurBackground.applyBlurredWallpaper(rootView, 4);

        promptText.setText(getResources().getString(R.string.pref_please_enter_password));
        state = 3;
        vibrator = (Vibrator) getSystemService(getApplicationContext().VIBRATOR_SERVICE);
        // The tracker is a shared singleton, so its error count and lockout state persist across
        // instances of this screen.
        passwordManager = PasswordErrorTracker.getInstance();
        passwordManager.init(getApplicationContext());
        ViewStyler.applyStyle(rootView);
    }

    @Override
    public void initData() {
        // Only the extra "setting" marks the settings route (1000). Any other value, including no
        // extra at all, is treated as the lock screen for a protected app (1001).
        if ("setting".equals(getIntent().getStringExtra("from"))) {
            source = 1000;
        } else {
            source = 1001;
        }
    }

    @Override
    public void onBackPressed() {
        switch (source) {
            case 1001:
                // On the protected-app route, ZenriNor is started before the default back handling
                // finishes this screen.
                Intent intent = new Intent(getApplicationContext(), ZenriNor.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every key, including clear and back, is ignored during a lockout.
        if (state == 4) return;
        switch (v.getId()) {
            case R.id.number_zero:
            case R.id.number_one:
            case R.id.number_two:
            case R.id.number_three:
            case R.id.number_four:
            case R.id.number_five:
            case R.id.number_six:
            case R.id.number_seven:
            case R.id.number_eight:
            case R.id.number_nine:
                // The digit comes from the button's label text, cast to String.
                appendDigit((String) ((TextView) v).getText());
                break;
            case R.id.number_clear:
                clearInput();
                break;
            case R.id.number_back:
                deleteLastDigit();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The forgot-password menu appears only when a security answer has been saved, since the
        // dialog has nothing to check without one.
        if (!TextUtils
                .isEmpty(LauncherPreference.getInstance().getSecurityQuestionAnswer())) {
            getMenuInflater().inflate(R.menu.app_lock_enter_password_activity_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_forgot_password:
                showForgotPasswordDialog();
                EventTracker.track("lock_apps", "forget_password");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed stops the countdown chain at its next tick.
        resumed = false;
        if (source == 1001) {
            LauncherApp.getInstance().setProtectionActive(false);
        }
    }

    @Override
    protected void onResume() {
        if (source == 1001) {
            // On the protected-app route, protection is set active before super.onResume. Any
            // exception from that call is ignored so the screen still resumes.
            try {
                LauncherApp.getInstance().setProtectionActive(true);
            } catch (Exception e) {
            }
            EventTracker.track("app lock protect page");
        }
        super.onResume();
        savedPassword = LauncherPreference.getInstance().getAppLockPassword();
        resumed = true;
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A lockout still running in the tracker is restored here. Pending ticks are removed first
        // so that two chains never run at once.
        if (passwordManager.getLockState() == 4) {
            state = 4;
            countdownMillis = passwordManager.getRemainingLockMillis();
            handler.removeMessages(2);
            showCountdown(countdownMillis);
        } else {
            state = 3;
            passwordTips.setText("");
        }
    }
}
