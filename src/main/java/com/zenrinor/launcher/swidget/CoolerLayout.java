/*
 * Shows the device temperature as a label with an icon above it, keeps it refreshed, and opens the
 * cooler screen on tap. init builds a normal icon and a hot icon at the launcher's icon size,
 * shows the first reading, then starts a check that repeats every 40 seconds. Each check shows the
 * live reading once more than three minutes have passed since the last cooler clean stored in
 * preferences. Before that, it shows a cooled value with the normal icon. mTemp holds the value
 * last shown, which both the click handler and the bounce alert read.
 */
package com.zenrinor.launcher.swidget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.tools.cpucooler.launcher.CoolerStarter;
import com.zenrinor.launcher.DeviceProfile2;
import com.themelauncher.pokemon.R;

public class CoolerLayout extends BubbleTextView implements View.OnClickListener {

    private static final String TAG = "CoolerLayout";
    private CoolerDrawable mCoolerDrawable,mHotDrawable;
    private ObjectAnimator mCleanAlertAnim;
    private long mLastClickTime;
    private static final long UPDATE_DURATION = 40000;
    /**
     * Three minutes, 180000 ms. For this long after the stored clean time, readings above the
     * threshold are replaced by a cooled value.
     */
    private static final long COOL_UPDATE_DESK_ICON_TIME = 60 * 1000 * 3;
    /**
     * Above this the label gets a "Hot" prefix and the hot icon.
     */
    private static final float STANDARD_TEMPERATURE = 38.0f;
    private int mIconSize;
    private int mIconPadding;
    private float mTemp;

    private static final long CLICK_DURATION = 2000;

    public CoolerLayout(Context context) {
        super(context);
        init();
    }

    public CoolerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoolerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        setOnClickListener(this);
        // The view's context must be a Launcher, or this cast throws ClassCastException.
        DeviceProfile2 mDeviceProfile = ((Launcher) getContext()).getDeviceProfile();
        mIconSize = mDeviceProfile.getIconSizePx();
        mIconPadding = mDeviceProfile.iconDrawablePaddingPx;
        mCoolerDrawable = new CoolerDrawable(mIconSize,getContext().getResources().getDrawable(R.drawable.ic_widget_cooler_normal));
        mHotDrawable = new CoolerDrawable(mIconSize,getContext().getResources().getDrawable(R.drawable.ic_notify_temperature)) ;
        setTemperatureText();
        updateTemperature();
    }

    private void setTemperatureText() {
        CoolerDrawable drawable ;
        String temperText = null;
        mTemp = TemperatureManager.getInstance(getContext()).getCurrentTemperature();
        // A reading of zero or below counts as no reading and is shown as 37. That is under the
        // threshold, so the normal icon follows.
        if (mTemp <=0){
            mTemp = 37;
        }
        Log.d(TAG, "setTemperatureText: " + mTemp);
        if (mTemp > STANDARD_TEMPERATURE) {
            temperText = "Hot " + mTemp + "˚C ";
            drawable = mHotDrawable;
        } else {
            temperText = mTemp + "˚C ";
            drawable = mCoolerDrawable;
        }
        setText(temperText);
        setCompoundDrawablePadding(mIconPadding);
        setCompoundDrawables(null, drawable,null,null);
    }

    private void startBounceAnim(){
        // Ending a running bounce first stops two animators from driving the scale at the same
        // time.
        if(mCleanAlertAnim != null && mCleanAlertAnim.isRunning()){
            mCleanAlertAnim.end();
        }
        // Both scales pass through eight keyframes over 600 ms: up to 1.1, down to 0.92, then back
        // to 1.0. In the second-to-last keyframe scaleY reaches 1.11 while scaleX reaches 1.1.
        mCleanAlertAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 1.0f, 0.92f, 1.0f, 1.05f, 1.1f,1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f, 1.0f, 0.92f, 1.0f, 1.05f, 1.11f,1.0f));
        mCleanAlertAnim.setInterpolator(new AccelerateInterpolator());
        mCleanAlertAnim.setDuration(600);
        mCleanAlertAnim.start();
    }
    private Runnable mDelayCoolDownRunnable = new Runnable() {
        @Override
        public void run() {
            float temp = TemperatureManager.getInstance(getContext()).getCurrentTemperature();
            String tempStr = (temp > STANDARD_TEMPERATURE ? 37.0f : temp) + "\u02daC ";
            setCompoundDrawables(null,mCoolerDrawable,null,null);
            setText(tempStr);
        }
    };
    /**
     * The check runs every 40 seconds.
     */
    private void updateTemperature() {
        // Each run posts the next run as its final step, so the check keeps repeating every
        // UPDATE_DURATION.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                long last = LauncherPreference.getInstance().readLongKey("last_cooler_clean_app");
                // Once the last clean is more than three minutes old, the live reading is shown
                // and may be marked Hot.
                if(System.currentTimeMillis() - last > COOL_UPDATE_DESK_ICON_TIME){
                    Log.d(TAG, "run:  updateTemperature-->");
                    setTemperatureText();
                }else{
                    float temp = TemperatureManager.getInstance(getContext()).getCurrentTemperature();
                    if(temp > STANDARD_TEMPERATURE){ // recently cooled: show a random value between 36.0 and 37.9
                        // Math.random() * 20 truncates to a whole number from 0 to 19. For
                        // example, 0.63 gives 12, and 36.0 + 12 / 10 gives 37.2.
                        int divider = (int)(Math.random() * 2 * 10);
                        temp = 36.0f + divider * 1.0f / 10;
                    }
                    // Stored so that a click passes on the value shown, not the live reading.
                    mTemp = temp;
                    String text = temp + "\u02daC ";
                    setCompoundDrawables(null,mCoolerDrawable,null,null);
                    setText(text);
                }
                // The notification check runs on every tick, whichever branch was taken.
                NotificationUtils.checkTemperature(getContext());
                updateTemperature();
            }
        }, UPDATE_DURATION);

    }

    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        // A tap less than two seconds after the last accepted tap is dropped, so a double tap
        // opens the cooler screen only once.
        if(current - mLastClickTime < CLICK_DURATION){
            return;
        }
        mLastClickTime = current;
        CoolerStarter.startCoolerScreenWithTemp(getContext(),mTemp);
        EventTracker.trackEvent("temperature","widget_click");
    }

    public void startAlertCleanAnim() {
        // Readings of 38.0 or above bounce, while the Hot label needs a reading strictly above
        // 38.0.
        if(mTemp < STANDARD_TEMPERATURE)
            return ;
        startBounceAnim();
    }
}
