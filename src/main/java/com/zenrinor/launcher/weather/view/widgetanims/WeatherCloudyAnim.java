/*
 * Builds a cloudy-weather view from three stacked images and plays an entrance animation on them.
 * startAnim runs the helper's base animation on all three images together with a 700 ms duration.
 * Once the bottom image's base animation finishes, it runs a 400 ms bounce-scale on the middle and
 * top images. A flag cleared by the whole set's end listener keeps a second call from starting
 * another set while one is still playing.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class WeatherCloudyAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_cloudy;
    private static final long ANIM_DURATION = 700;
    /**
     * True from entry to startAnim until the AnimatorSet ends; the set ends only after its last
     * child, so the flag also covers the bounce phase.
     */
    private boolean mIsAnimRunning;
    private View mAnimView;
    private ImageView mImageBottom;
    private ImageView mImageMiddle;
    private ImageView mImageTop;

    public WeatherCloudyAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImageBottom = (ImageView) mAnimView.findViewById(R.id.weather_base_bottom);
        mImageMiddle = (ImageView) mAnimView.findViewById(R.id.weather_base_middle);
        mImageTop = (ImageView) mAnimView.findViewById(R.id.weather_base_top);
    }

    @Override
    public View getView() {
        return mAnimView;
    }

    @Override
    public void startAnim() {
        if (!mIsAnimRunning) {
            mIsAnimRunning = true;
            ObjectAnimator baseAnimBottom = AnimHelper.getBaseObjectAnim(mImageBottom, ANIM_DURATION);
            ObjectAnimator baseAnimMiddle = AnimHelper.getBaseObjectAnim(mImageMiddle, ANIM_DURATION);
            ObjectAnimator baseAnimTop = AnimHelper.getBaseObjectAnim(mImageTop, ANIM_DURATION);

            ObjectAnimator bounceAnimMiddle = AnimHelper.getBounceScaleAnim(mImageMiddle, 400);
            ObjectAnimator bounceAnimTop = AnimHelper.getBounceScaleAnim(mImageTop, 400);
            // The middle image uses the default decelerate factor of 1 and the top image a gentler
            // 0.8, so the two bounces ease out slightly differently.
            bounceAnimMiddle.setInterpolator(new DecelerateInterpolator());
            bounceAnimTop.setInterpolator(new DecelerateInterpolator(0.8f));

            AnimatorSet baseAnimatorSet = new AnimatorSet();
            baseAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    mIsAnimRunning = false;
                }
            });
            baseAnimatorSet.play(baseAnimBottom).with(baseAnimMiddle).with(baseAnimTop);
            // The bounces are keyed to the end of baseAnimBottom; all three base animations start
            // together and are built with the same duration.
            baseAnimatorSet.play(bounceAnimTop).after(baseAnimBottom).with(bounceAnimMiddle);
            baseAnimatorSet.start();
        }
    }
}
