/*
 * Inflates a refresh icon and spins it five full turns over 3 seconds when startAnim is called,
 * easing in and out. A running flag, cleared when the animator ends, ignores further calls until
 * the spin finishes.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class WeatherRefreshAnim extends BaseAnimView {
    private static final int RES_ID = R.layout.weather_layout_refresh;
    private static final long ANIM_DURATION = 3000;

    private View mAnimView;

    private ImageView mImgRefresh;

    private boolean mIsAnimRunning;

    public WeatherRefreshAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImgRefresh = (ImageView) mAnimView.findViewById(R.id.weather_refresh);
    }

    @Override
    public View getView() {
        return mAnimView;
    }

    @Override
    public void startAnim() {
        if (!mIsAnimRunning) {
            mIsAnimRunning = true;
            // Rotation runs from 0 to 360 * 5 = 1800 degrees, so the icon ends at the same angle
            // it started from, and a restart from 0 shows no jump.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mImgRefresh, "rotation", 0f, 360 * 5f);
            objectAnimator.setDuration(ANIM_DURATION);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimRunning = false;
                }
            });
            objectAnimator.start();
        }
    }
}
