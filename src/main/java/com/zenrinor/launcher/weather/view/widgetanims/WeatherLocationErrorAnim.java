/*
 * Shows a location-error state made of three stacked images, with ids matching the cloudy layout,
 * plus a fourth error image, all animated in together. startAnim starts the helper's base
 * animation on all four images at once with a 700 ms duration. After the bottom image's base
 * animation ends, it bounce-scales the middle and top images for 400 ms. The error image gets no
 * bounce, so it stays still while the middle and top images move. mIsAnimRunning is set on entry
 * and cleared when the whole set ends, which turns overlapping calls into no-ops.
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

public class WeatherLocationErrorAnim extends BaseAnimView {
    private static final int RES_ID = R.layout.weather_layout_location_error;

    private static final long ANIM_DURATION = 700;

    private View mAnimView;

    private ImageView mImgBottom;
    private ImageView mImgMiddle;
    private ImageView mImgTop;
    private ImageView mImgUnknown;

    private boolean mIsAnimRunning;

    public WeatherLocationErrorAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImgBottom = (ImageView) mAnimView.findViewById(R.id.weather_base_bottom);
        mImgMiddle = (ImageView) mAnimView.findViewById(R.id.weather_base_middle);
        mImgTop = (ImageView) mAnimView.findViewById(R.id.weather_base_top);
        mImgUnknown = (ImageView) mAnimView.findViewById(R.id.weather_location_error);
    }

    @Override
    public View getView() {
        return mAnimView;
    }

    @Override
    public void startAnim() {
        if (!mIsAnimRunning) {
            mIsAnimRunning = true;
            ObjectAnimator baseAnimBottom = AnimHelper.getBaseObjectAnim(mImgBottom, ANIM_DURATION);
            ObjectAnimator baseAnimMiddle = AnimHelper.getBaseObjectAnim(mImgMiddle, ANIM_DURATION);
            ObjectAnimator baseAnimTop = AnimHelper.getBaseObjectAnim(mImgTop, ANIM_DURATION);
            ObjectAnimator baseAnimUnknown = AnimHelper.getBaseObjectAnim(mImgUnknown, ANIM_DURATION);

            ObjectAnimator bounceAnimMiddle = AnimHelper.getBounceScaleAnim(mImgMiddle, 400);
            ObjectAnimator bounceAnimTop = AnimHelper.getBounceScaleAnim(mImgTop, 400);
            bounceAnimMiddle.setInterpolator(new DecelerateInterpolator());
            bounceAnimTop.setInterpolator(new DecelerateInterpolator(0.8f));

            // One AnimatorSet owns both phases, so its single end listener fires only after the
            // later phase, the bounces, completes.
            AnimatorSet baseAnimatorSet = new AnimatorSet();
            baseAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimRunning = false;
                }
            });
            // The four base animations share one play() chain so they start on the same frame;
            // because the error image is added here and not to the bounce chain, it stays out of
            // the second phase.
            baseAnimatorSet.play(baseAnimBottom).with(baseAnimMiddle).with(baseAnimTop).with(baseAnimUnknown);
            baseAnimatorSet.play(bounceAnimTop).after(baseAnimBottom).with(bounceAnimMiddle);
            baseAnimatorSet.start();
        }
    }
}
