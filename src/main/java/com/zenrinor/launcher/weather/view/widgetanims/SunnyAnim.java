/*
 * Inflates a sunny-weather layout and, when startAnim is called, fades and grows its condition
 * image from nothing to full size in one 700 ms decelerating animation. getView returns the same
 * inflated view on every call. A running flag, shared by startAnim and the animator listener,
 * makes calls that arrive during the animation do nothing.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class SunnyAnim extends BaseAnimView {
    private static final int RES_ID = R.layout.weather_layout_sunny;

    private static final long ANIM_DURATION = 700;

    private View mAnimView;

    private ImageView mImgMoon;

    /**
     * Set on entry to startAnim and cleared in onAnimationEnd, which also fires after a cancel, so
     * a later call can play the effect again.
     */
    private boolean mIsAnimRunning;

    public SunnyAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImgMoon = (ImageView) mAnimView.findViewById(R.id.condition_image);
    }

    @Override
    public View getView() {
        return mAnimView;
    }

    @Override
    public void startAnim() {
        if (!mIsAnimRunning) {
            mIsAnimRunning = true;
            // All three properties run from 0 to 1 on one animator, so opacity and size grow in
            // step: at an interpolated fraction of 0.5 the image is half opaque and half its size.
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

            ObjectAnimator alphaAndScale = ObjectAnimator.ofPropertyValuesHolder(mImgMoon, alphaHolder, scaleXHolder, scaleYHolder);
            alphaAndScale.setDuration(ANIM_DURATION);
            // A factor of 0.8 eases out a little more gently than the default of 1.
            alphaAndScale.setInterpolator(new DecelerateInterpolator(0.8f));
            alphaAndScale.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mIsAnimRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimRunning = false;
                }
            });
            alphaAndScale.start();
        }
    }
}
