/*
 * Runs a four-digit PIN keypad for the hidden-apps lock in either "set" or "change" mode, chosen
 * by the intent's action extra. The field step picks which entry each key press edits: old, new or
 * confirm. When an entry reaches four digits, a message is posted 50 ms later to the handler,
 * which checks the old PIN, moves on to confirmation or compares the two new entries. A matching
 * pair is stored in LauncherPreference, the lock switch is turned on and the activity finishes. A
 * wrong old PIN or a mismatch clears the entry and shows a tip; a wrong old PIN also shakes the
 * dots and vibrates.
 */
package com.zenrinor.launcher.hideapps;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * passwordAction only chooses the wording of the success toast.
     */
    private final int modeChange = 1000;
    private final int modeSet = 1001;
    private int passwordAction;

    /**
     * The step values double as handler message codes: stepNew asks for the old-PIN check,
     * stepConfirm moves to confirmation, and the literal 103 triggers the final comparison.
     */
    private final int stepNew = 100;
    private final int stepConfirm = 101;
    private final int stepOld = 102;
    /**
     * Stays 0 when the action extra is neither "change" nor "set"; then no step case matches and
     * the digit, clear and back keys do nothing.
     */
    private int step;

    private TextView titleView;
    private View circleOne;
    private View circleTwo;
    private View circleThree;
    private View circleFour;
    /**
     * The view fields are still null when this array is built, so it holds nulls until initViews
     * fills it from circleIds; updateCircles must not run before that.
     */
    private View[] circles = new View[]{circleOne, circleTwo, circleThree, circleFour};
    // 四个小圆点的ID
    private int[] circleIds = new int[]{R.id.circle_one, R.id.circle_two, R.id.circle_three, R.id.circle_four};
    // 数字键的ID
    private int[] numberIds = new int[]{R.id.number_one, R.id.number_two, R.id.number_three, R.id.number_four, R.id
            .number_five, R.id.number_six, R.id.number_seven, R.id.number_eight, R.id.number_nine, R.id.number_zero,
            R.id.number_clear};

    private String oldInput = "";
    /**
     * Read only in change mode, as the PIN the old entry must equal.
     */
    private String storedPassword = "";
    private String newInput = "";
    private String confirmInput = "";
    private FrameLayout rootView;
    // 小圆点的布局 为了摇晃小圆点做反馈
    private LinearLayout circlesLayout;
    // 密码提示文本
    private TextView tipsView;
    private Vibrator vibrator;
    private Toolbar toolbar;

    // 密码比对错误 提示动画
    private void animateError() {
        // "translateX" is only a key read back in the update listener, which sets translationX on
        // circlesLayout itself. The dots swing 50 px right, left, right, left and settle at 0 over
        // 500 ms, while the device vibrates for 500 ms.
        ValueAnimator mAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("translateX", 50, -50, 50, -50, 0)
        );

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float translationX = (Float) animation.getAnimatedValue("translateX");
                circlesLayout.setTranslationX(translationX);
            }
        });
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new BounceInterpolator());
        mAnimator.setTarget(circlesLayout);
        mAnimator.start();
        vibrator.vibrate(500);
    }

    /**
     * Marks the first i dots pressed and the rest released; for example, i = 2 presses dots 0 and
     * 1 and releases dots 2 and 3.
     */
    private void updateCircles(int i) {
        for (int b = 0; b < circles.length; b++) {
            if (b < i) {
                circles[b].setPressed(true);
            } else {
                circles[b].setPressed(false);
            }
        }
    }

    /**
     * Appends the digit to the current step's entry. At exactly four digits the check is posted
     * for 50 ms later, after the fourth dot has been marked.
     */
    private void onNumberInput(String num) {
        switch (step) {
            case stepNew:
                newInput += num;
                updateCircles(newInput.length());
                if (newInput.length() == 4) {
                    Message newMsg = Message.obtain();
                    newMsg.what = stepConfirm;
                    handler.sendMessageDelayed(newMsg, 50);
                }
                break;
            case stepConfirm:
                confirmInput += num;
                updateCircles(confirmInput.length());
                if (confirmInput.length() == 4) {
                    Message newMsg = Message.obtain();
                    newMsg.what = 103;
                    handler.sendMessageDelayed(newMsg, 50);
                }
                break;
            case stepOld:
                oldInput += num;
                updateCircles(oldInput.length());
                if (oldInput.length() == 4) {
                    Message newMsg = Message.obtain();
                    // A full old entry posts stepNew, and that handler case checks the old PIN
                    // before switching to new-PIN entry.
                    newMsg.what = stepNew;
                    handler.sendMessageDelayed(newMsg, 50);
                }
                break;
        }

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.set_new_password);
        circlesLayout = (LinearLayout) findViewById(R.id.ll_circles);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        tipsView = (TextView) findViewById(R.id.password_tips);

        for (int i = 0; i < circleIds.length; i++) {
            circles[i] = findViewById(circleIds[i]);
        }

        for (int i = 0; i < numberIds.length; i++) {
            // numberIds includes number_clear, so one listener serves the ten digits and clear;
            // number_back is wired separately below.
            findViewById(numberIds[i]).setOnClickListener(this);
        }
        backButton = (PressedImageView) findViewById(R.id.number_back);
        backButton.setOnClickListener(this);

        ViewStyler.applyStyle(rootView);
    }

    /**
     * Removes the last digit of the current step's entry and leaves an empty entry unchanged.
     */
    private void deleteDigit() {
        switch (step) {
            case stepNew:
                if (newInput.length() == 0) {
                    return;
                }
                String temp = newInput.substring(0, newInput.length() - 1);
                newInput = temp;
                updateCircles(newInput.length());
                break;
            case stepConfirm:
                if (confirmInput.length() == 0) {
                    return;
                }
                String temp1 = confirmInput.substring(0, confirmInput.length() - 1);
                confirmInput = temp1;
                updateCircles(confirmInput.length());
                break;
            case stepOld:
                if (oldInput.length() == 0) {
                    return;
                }
                String temp2 = oldInput.substring(0, oldInput.length() - 1);
                oldInput = temp2;
                updateCircles(oldInput.length());
                break;
            default:
                break;
        }


    }

    /**
     * Empties only the current step's entry; the other entries keep their digits.
     */
    private void clearInput() {
        switch (step) {
            case stepNew:
                newInput = "";
                updateCircles(0);
                break;
            case stepConfirm:
                confirmInput = "";
                updateCircles(0);
                break;
            case stepOld:
                oldInput = "";
                updateCircles(0);
                break;
        }
    }

    private PressedImageView backButton;

    private void setBlurredBackground() {
        LauncherApp appState = LauncherApp.getInstance();
        Bitmap wallpaperBitmap = appState.getLauncher().getWallpaperBitmap(4);
        // Without a wallpaper bitmap the root keeps its layout background. Otherwise the bitmap
        // returned by the stackblur call with 20 is wrapped in a drawable and darkened by
        // multiplying with grey.
        if (wallpaperBitmap != null) {
            Canvas canvas = new Canvas(wallpaperBitmap);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(wallpaperBitmap, 0, 0, paint);
            Bitmap blurredBackground = com.enrique.stackblur.a_2.a(wallpaperBitmap, 20);
            Resources res = getResources();
            Drawable blurredDrawable = new BitmapDrawable(res, blurredBackground);
            blurredDrawable.setAlpha(255);
            blurredDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

            rootView.setBackground(blurredDrawable);
        }
    }


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case stepNew:
                    // On a match the step becomes stepNew and the screen resets for the new PIN.
                    // On a miss only the old entry is cleared, so the user tries again in stepOld.
                    if (oldInput.equals(storedPassword)) {
                        step = stepNew;
                        titleView.setText(getResources().getString(R.string.pref_please_enter_new_password));
                        updateCircles(0);
                        tipsView.setText("");
                    } else {
                        tipsView.setText(R.string.pref_hide_apps_incorrect_password);
                        updateCircles(0);
                        oldInput = "";
                        animateError();
                    }
                    break;
                case stepConfirm:
                    // step changes here and not in onNumberInput, so it stays stepNew until the
                    // delayed message runs.
                    step = stepConfirm;
                    titleView.setText(getResources().getString(R.string.pref_reenter_password));
                    updateCircles(0);
                    break;
                case 103:
                    // A match saves the PIN and turns the password switch on, whichever mode
                    // started the activity. A mismatch returns to new-PIN entry with both new
                    // entries cleared, and any old-PIN check already passed is kept.
                    if (confirmInput.equals(newInput)) {
                        LauncherPreference.getInstance().setHideAppPassword(newInput);
                        if (passwordAction == modeSet) {
                            Toast.makeText(SetPasswordActivity.this, getResources().getString(R.string
                                    .pref_hide_apps_save_password), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SetPasswordActivity.this, getResources().getString(R.string
                                    .pref_hide_apps_change_password_success), Toast.LENGTH_SHORT).show();
                        }
                        LauncherPreference.getInstance().setHideAppPasswordSwitch(true);
                        SetPasswordActivity.this.finish();
                    } else {
                        tipsView.setText(R.string.pref_hide_apps_not_match_password);
                        step = stepNew;
                        titleView.setText(getResources().getString(R.string.pref_please_enter_new_password));
                        updateCircles(0);
                        confirmInput = "";
                        newInput = "";
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; for a plain
            // Handler it does nothing.
            return false;
        }
    });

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
                // The digit is taken from the key's label text, so each number key's text must be
                // exactly its digit.
                TextView tv = (TextView) v;
                onNumberInput((String) tv.getText());
                break;
            case R.id.number_clear:
                clearInput();
                break;
            case R.id.number_back:
                deleteDigit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.pref_set_password_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        initViews();
        setBlurredBackground();

        // Only "change" and "set" are handled: change mode first asks for the current PIN, while
        // set mode starts directly at new-PIN entry.
        String action = getIntent().getStringExtra("action");
        if ("change".equals(action)) { // Modify password
            EventTracker.sendEvent("hide_apps", "modify_password");
            passwordAction = modeChange;
            titleView.setText(getResources().getString(R.string.pref_current_password));
            storedPassword = LauncherPreference.getInstance().getHideAppPassword();
            step = stepOld;
            getSupportActionBar().setTitle(getString(R.string.pref_hide_apps_change_password));
        } else if ("set".equals(action)) { // Set password
            EventTracker.sendEvent("hide_apps", "set_password");
            titleView.setText(getResources().getString(R.string.pref_please_enter_new_password));
            passwordAction = modeSet;
            step = stepNew;
            getSupportActionBar().setTitle(getString(R.string.pref_hide_apps_set_password));
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's navigation arrow closes the screen without saving any partial
                // entry.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
