/*
 * Inflates the partly-cloudy night layout and animates its three layered images. The middle and
 * top layers pop in while the small moon pops in sliding from the lower left, all over 1000 ms.
 * The top layer then pulses for 400 ms, so a full run lasts about 1400 ms. The running flag blocks
 * restarts until the whole set ends.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class NightPartlySunnyAnim
  extends BaseAnimView
{
  private static final long ANIM_DURATION = 1000L;
  private static final int RES_ID = R.layout.weather_layout_nt_partlysunny;
  private View mAnimView;
  private ImageView mImgBase;
  private ImageView mImgCycle;
  private ImageView mImgMoon;
  private boolean mIsAnimRunning;
  
  public NightPartlySunnyAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_nt_partlysunny, null);
    mImgBase = ((ImageView)mAnimView.findViewById(R.id.weather_base_middle));
    mImgCycle = ((ImageView)mAnimView.findViewById(R.id.weather_base_top));
    mImgMoon = ((ImageView)mAnimView.findViewById(R.id.weather_small_moon));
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
    ObjectAnimator baseAnim = AnimHelper.getBaseObjectAnim(mImgBase, 1000L);
    ObjectAnimator cycleAnim = AnimHelper.getBaseObjectAnim(mImgCycle, 1000L);
    ObjectAnimator moonAnim = AnimHelper.getTransitionBaseAnim(mImgMoon, 1000L);
    // Targets the same image as cycleAnim but starts at scale 1, where the grow-in leaves it, so
    // there is no jump.
    ObjectAnimator bounceAnim = AnimHelper.getBounceScaleAnim(mImgCycle, 400L);
    bounceAnim.setInterpolator(new LinearInterpolator());
    AnimatorSet animatorSet = new AnimatorSet();
    // Everything appears together, then the top layer bounces
    animatorSet.play(baseAnim).with(cycleAnim).with(moonAnim);
    // This call also adds the pulse to the set, scheduled to begin once baseAnim ends.
    animatorSet.play(baseAnim).before(bounceAnim);
    animatorSet.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        // Runs once every child animator has finished, about 1400 ms after start.
        NightPartlySunnyAnim.this.mIsAnimRunning = false;
      }
    });
    animatorSet.start();
  }
}
