/*
 * Inflates the partly-sunny day layout and animates its three layered images. The middle and top
 * layers pop in while the sun slides in from the lower left with ease-in-out timing, all over 700
 * ms. The top layer then pulses for 400 ms with decelerating timing, about 1100 ms in all. The
 * running flag and the hardware layer on the root view are both held until the set ends.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class PartlySunnyAnim
  extends BaseAnimView
{
  private static final long ANIM_DURATION = 700L;
  private static final int RES_ID = R.layout.weather_layout_partlysunny;
  private View mAnimView;
  private ImageView mImgBase;
  private ImageView mImgCycle;
  private ImageView mImgSun;
  private boolean mIsAnimRunning;
  
  public PartlySunnyAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_partlysunny, null);
    // The sun image is looked up by the weather_small_moon id in this layout.
    mImgSun = ((ImageView)mAnimView.findViewById(R.id.weather_small_moon));
    mImgCycle = ((ImageView)mAnimView.findViewById(R.id.weather_base_top));
    mImgBase = ((ImageView)mAnimView.findViewById(R.id.weather_base_middle));
  }
  
  @Override
  public View getView()
  {
    return mAnimView;
  }
  
  @Override
  public void startAnim()
  {
    if (mIsAnimRunning) {
      return;
    }
    mIsAnimRunning = true;
    // Hardware layer while animating, reset to none when done
    mAnimView.setLayerType(2, null);
    ObjectAnimator sunAnim = AnimHelper.getTransitionBaseAnim(mImgSun, 700L);
    ObjectAnimator cycleAnim = AnimHelper.getBaseObjectAnim(mImgCycle, 700L);
    ObjectAnimator baseAnim = AnimHelper.getBaseObjectAnim(mImgBase, 700L);
    sunAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    ObjectAnimator bounceAnim = AnimHelper.getBounceScaleAnim(mImgCycle, 400L);
    bounceAnim.setInterpolator(new DecelerateInterpolator());
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(baseAnim).with(cycleAnim).with(sunAnim);
    // Adds the pulse to the set and starts it once baseAnim ends; it begins at scale 1, where
    // cycleAnim leaves the same image.
    animatorSet.play(bounceAnim).after(baseAnim);
    animatorSet.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        PartlySunnyAnim.this.mIsAnimRunning = false;
        PartlySunnyAnim.this.mAnimView.setLayerType(0, null);
      }
    });
    animatorSet.start();
  }
}
