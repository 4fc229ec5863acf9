/*
 * Runs a four-digit PIN screen that either sets a new app-lock password or changes it after
 * checking the stored one, chosen by the "action" extra read in onCreate. Keypad taps go through
 * onClick to addDigit, deleteDigit or clearDigits, which edit the buffer for the current step and
 * mirror its length in four indicator circles. When a buffer reaches four digits, addDigit posts a
 * delayed message, and the handler then advances the step, compares entries, shakes on a mismatch,
 * or saves the password through LauncherPreference and finishes. The step field is shared state
 * that every input method switches on, so it must be set before the keypad is used.
 */
package com.zenrinor.launcher.lockapp;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.hideapps.PressedImageView;
import com.zenrinor.launcher.lockapp.e.PasswordErrorTracker;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

public class AppLockSetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout circlesLayout;
    private TextView tipsText;
    private FrameLayout rootView;
    private PressedImageView backButton;
    private Vibrator vibrator;
    private Toolbar toolbar;

    /**
     * Shared tracker of failed unlock attempts, obtained and initialised in onCreate; a successful
     * save in MODE_SET zeroes its count and both of its times.
     */
    private PasswordErrorTracker errorTracker;

    /**
     * The mode values only need to differ from each other; mode is compared only against MODE_SET
     * when the new password is saved.
     */
    private final int MODE_CHANGE = 1000;
    private final int MODE_SET = 1001;

    /**
     * Step values double as Message.what codes, so each handler case lines up with the step it
     * switches to; 103 is the extra code for comparing the confirmation.
     */
    private final int STEP_NEW_PASSWORD = 100;
    private final int STEP_REENTER_PASSWORD = 101;
    private final int STEP_VERIFY_OLD = 102;


    private View firstCircle, secondCircle, thirdCircle, fourthCircle;
    /**
     * Built while the four View fields are still null, so the entries stay null until bindViews
     * assigns them from circleIds; setFilledCircles needs bindViews to have run.
     */
    private View[] circles = new View[]{firstCircle, secondCircle, thirdCircle, fourthCircle};
    private int[] circleIds = new int[]{R.id.circle_one, R.id.circle_two, R.id.circle_three, R.id.circle_four};
    /**
     * Ten digit keys plus the clear key; bindViews makes this activity the click listener of each.
     */
    private int[] numberIds = new int[]{R.id.number_one, R.id.number_two, R.id.number_three, R.id.number_four,
            R.id.number_five, R.id.number_six, R.id.number_seven, R.id.number_eight,
            R.id.number_nine, R.id.number_zero, R.id.number_clear};
    /**
     * Current step: one of the STEP_ constants, or 0 when the action extra was neither "change"
     * nor "set", in which case no input method matches and the keypad does nothing.
     */
    private int step;
    /**
     * Each buffer is appended to by addDigit, trimmed by deleteDigit and emptied by clearDigits
     * only while its own step is active.
     */
    private String oldPasswordInput = "";
    private int mode;
    /**
     * Stored password, loaded only in change mode; it stays empty in set mode, where no old
     * password is checked.
     */
    private String savedPassword = "";
    private String newPassword = "";
    private String confirmPassword = "";


    /**
     * Created on the thread constructing the activity, so messages are handled on the UI thread
     * and may touch views directly; returning false lets Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            int i = msg.what;
            switch (i) {
                case STEP_NEW_PASSWORD:
                    // Reached after four old digits in STEP_VERIFY_OLD. On a match the step moves
                    // on; on a mismatch the step stays STEP_VERIFY_OLD and the buffer is cleared
                    // so the user can retry.
                    if(oldPasswordInput.equals(savedPassword)){
                        step = STEP_NEW_PASSWORD;
                        titleText.setText(getResources().getString(R.string.pref_please_enter_new_password));
                        setFilledCircles(0);
                        tipsText.setText("");
                    }else {
                        tipsText.setText(R.string.pref_hide_apps_incorrect_password);
                        setFilledCircles(0);
                        oldPasswordInput = "";
                        shakeCircles();
                    }
                    break;
                case STEP_REENTER_PASSWORD:
                    step = STEP_REENTER_PASSWORD;
                    titleText.setText(getResources().getString(R.string.pref_reenter_password));
                    setFilledCircles(0);
                    break;
                case 103:
                    // Both buffers hold four digits here. Equal entries are saved; otherwise both
                    // are dropped and the flow returns to entering a new password, e.g. 1234 then
                    // 1243 shows the not-match tip.
                    if (confirmPassword.equals(newPassword)) {
                        LauncherPreference.getInstance().setAppLockPassword(newPassword);
                        //show a toast for success info
                        if(mode == MODE_SET){
                            Toast.makeText(AppLockSetPasswordActivity.this, getResources().getString(R.string.pref_hide_apps_save_password), Toast.LENGTH_SHORT).show();
                            //Reset error tracker
                            errorTracker.setErrorCount(0);
                            errorTracker.setErrorStartTime(0L);
                            errorTracker.setThresholdTime(0L);
                            // True unless launched with from "menu"; in that case only the toast
                            // shows, and the security settings screen and the password switch are
                            // left as they are.
                            if(showSecuritySettings){
                                Intent settings = new Intent(getApplicationContext(), SecuritySettingActivity.class);
                                startActivity(settings);

                                //turn on the password switch
                                LauncherPreference.getInstance().setAppLockPasswordSwitch(true);
                            }

                        } else {
                            Toast.makeText(AppLockSetPasswordActivity.this, getResources().getString(R.string.pref_hide_apps_change_password_success), Toast.LENGTH_SHORT).show();
                        }
                        // Runs in both modes after a matching save, including after
                        // SecuritySettingActivity has been started.
                        finish();
                    } else {
                        tipsText.setText(R.string.pref_hide_apps_not_match_password);
                        step = STEP_NEW_PASSWORD;
                        titleText.setText(getResources().getString(R.string.pref_please_enter_new_password));
                        setFilledCircles(0);
                        confirmPassword = "";
                        newPassword = "";
                    }
                    break;
            }
            return false;
        }
    });

    private void shakeCircles() {
        // The property name is only a key for getAnimatedValue below; the listener applies each
        // value to circlesLayout itself. The values swing 50 px each way and end at 0, so the row
        // returns to its place.
        ValueAnimator translationAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("translateX", 50f, -50f, 50f, -50f, 0f));
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float f = (Float) animation.getAnimatedValue("translateX");
                circlesLayout.setTranslationX(f);
            }
        });
        translationAnimator.setDuration(500);
        translationAnimator.setInterpolator(new BounceInterpolator());
        translationAnimator.setTarget(circlesLayout);
        translationAnimator.start();
        // Vibrates for 500 ms, the same length as the animation.
        vibrator.vibrate(500);

    }

    /**
     * Shows progress through each circle's pressed state: count 2 presses circles 0 and 1 and
     * releases 2 and 3; count 0 clears all four, and any count above 4 presses all four.
     */
    private void setFilledCircles(int count) {
        for (int i = 0; i < circles.length; i++) {
            if (i < count) {
                circles[i].setPressed(true);
            } else {
                circles[i].setPressed(false);
            }
        }
    }

    /**
     * num is the text of the tapped key. On the fourth digit, the next step's message is posted 50
     * ms later instead of the step changing here, so the fourth circle is drawn filled before the
     * handler resets the circles.
     */
    private void addDigit(String num) {
        switch (step) {
            case STEP_NEW_PASSWORD:
                newPassword += num;
                setFilledCircles(newPassword.length());
                if (newPassword.length() == 4) {
                    Message statusWaitBegin = Message.obtain();
                    statusWaitBegin.what = STEP_REENTER_PASSWORD;
                    handler.sendMessageDelayed(statusWaitBegin, 50);
                }
                break;
            case STEP_REENTER_PASSWORD:
                confirmPassword += num;
                setFilledCircles(confirmPassword.length());
                //Check if need to verify password here
                if (confirmPassword.length() == 4) {
                    Message statusWaitBegin = Message.obtain();
                    statusWaitBegin.what = 103;
                    handler.sendMessageDelayed(statusWaitBegin, 50);
                }
                break;
            case STEP_VERIFY_OLD:
                oldPasswordInput += num;
                setFilledCircles(oldPasswordInput.length());
                //Check if need to verify password here
                if (oldPasswordInput.length() == 4) {
                    Message statusWaitBegin = Message.obtain();
                    statusWaitBegin.what = STEP_NEW_PASSWORD;
                    handler.sendMessageDelayed(statusWaitBegin, 50);
                }
                break;
        }
    }

    /**
     * Must run after setContentView because it looks views up by id; it fills circles in circleIds
     * order, so circle i lights for digit i+1.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.set_new_password);
        circlesLayout = (LinearLayout) findViewById(R.id.ll_circles);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        tipsText = (TextView) findViewById(R.id.password_tips);
        for (int i = 0; i < circleIds.length; i++) {
            circles[i] = findViewById(circleIds[i]);
        }
        for (int j = 0; j < numberIds.length; j++) {
            findViewById(numberIds[j]).setOnClickListener(this);
        }
        // The back key shares onClick with the digit keys and maps to deleteDigit.
        backButton = (PressedImageView) findViewById(R.id.number_back);
        backButton.setOnClickListener(this);
        ViewStyler.applyStyle(rootView);
    }

    @Override
    public void onBackPressed() {
        // The dialog shows only when the activity was opened from "button" in set mode and the
        // stored preference flag is still on; the flag is cleared right after, so the next back
        // press leaves normally.
        if(backShowsDialog && LauncherPreference.getInstance().isAppLockSetPasswordDialog()){
            showExitDialog();
            LauncherPreference.getInstance().setAppLockSetPasswordDialog(false);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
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
                TextView textView = (TextView) v;
                // Each digit key carries its digit as its text, so the label itself is what gets
                // appended to the buffer.
                String num = (String) textView.getText();
                addDigit(num);
                break;
            case R.id.number_clear:
                clearDigits();
                break;
            case R.id.number_back:
                deleteDigit();
                break;
        }
    }

    /**
     * Removes the last digit of the active buffer; an empty buffer is left as is, so extra presses
     * do nothing.
     */
    private void deleteDigit() {
        switch (step) {
            case STEP_NEW_PASSWORD:
                if (newPassword.length() != 0) {
                    newPassword = newPassword.substring(0, newPassword.length() - 1);
                    setFilledCircles(newPassword.length());
                }
                break;
            case STEP_REENTER_PASSWORD:
                if (confirmPassword.length() != 0) {
                    confirmPassword = confirmPassword.substring(0, confirmPassword.length() - 1);
                    setFilledCircles(confirmPassword.length());
                }
                break;
            case STEP_VERIFY_OLD:
                if (oldPasswordInput.length() != 0) {
                    oldPasswordInput = oldPasswordInput.substring(0, oldPasswordInput.length() - 1);
                    setFilledCircles(oldPasswordInput.length());
                }
                break;
        }
    }

    /**
     * Empties only the active buffer; entries from earlier steps, such as newPassword while
     * re-entering, are kept.
     */
    private void clearDigits() {
        switch (step) {
            case STEP_NEW_PASSWORD:
                newPassword = "";
                setFilledCircles(0);
                break;
            case STEP_REENTER_PASSWORD:
                confirmPassword = "";
                setFilledCircles(0);
                break;
            case STEP_VERIFY_OLD:
                oldPasswordInput = "";
                setFilledCircles(0);
                break;
        }
    }

    /**
     * OK finishes the activity without saving; Cancel only closes the dialog and keeps the entered
     * digits.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.SupportV7Dialog);
        dialogBuilder.setMessage(R.string.app_lock_set_password_des);
        dialogBuilder.setNegativeButton(R.string.theme_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setPositiveButton(R.string.theme_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface finishDialog, int which) {
                        finish();
                    }
                });
        dialogBuilder.show();
    }

    /**
     * Both flags are set in onCreate from the "from" extra before any input; the handler reads the
     * first and onBackPressed reads the second.
     */
    private boolean showSecuritySettings = true;

    private boolean backShowsDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.pref_set_password_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        bindViews();
        // Needs rootView, so it has to come after bindViews.
        LauncherBlurBackground.applyBlurredWallpaper(rootView, 4);
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        // Change mode starts by verifying the stored password; set mode goes straight to entering
        // the new password.
        if ("change".equals(action)) {
            EventTracker.logEvent("hide_apps", "modify_password");
            mode = MODE_CHANGE;
            titleText.setText(getResources().getString(R.string.pref_current_password));
            savedPassword = LauncherPreference.getInstance().getAppLockPassword();
            step = STEP_VERIFY_OLD;
            getSupportActionBar().setTitle(getString(R.string.pref_hide_apps_change_password));
        } else if ("set".equals(action)) {
            EventTracker.logEvent("hide_apps", "set_password");
            titleText.setText(getResources().getString(R.string.pref_please_enter_new_password));
            mode = MODE_SET;
            step = STEP_NEW_PASSWORD;
            getSupportActionBar().setTitle(getString(R.string.pref_hide_apps_set_password));

            String from = intent.getStringExtra("from");
            if("menu".equals(from)) {
                showSecuritySettings = false;
            }

            if("button".equals(from)){
                backShowsDialog = true;
            }
        }
        // Used by shakeCircles when the old password is wrong.
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        errorTracker = PasswordErrorTracker.getInstance();
        errorTracker.init(getApplicationContext());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as android.R.id.home and closes the screen
            // without the exit dialog that onBackPressed may show.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("test bug", "AppLockSetPasswordActivity instance: " + this);
    }
}
