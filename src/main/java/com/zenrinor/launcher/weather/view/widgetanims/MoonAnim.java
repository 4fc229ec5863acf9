/*
 * Inflates the clear-night layout and, on startAnim, animates its single condition image. The
 * image fades up from 0.3, grows from 0.4 and rocks side to side over 700 ms with ease-in-out
 * timing. The running flag blocks a second start until the animator ends and its listener clears
 * the flag.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class MoonAnim
  extends BaseAnimView
{
  private static final long ANIM_DURATION = 700L;
  private static final int RES_ID = R.layout.weather_layout_nt_sunny;
  private View mAnimView;
  private ImageView mImgMoon;
  private boolean mIsAnimRunning;
  
  public MoonAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_nt_sunny, null);
    mImgMoon = ((ImageView)mAnimView.findViewById(R.id.condition_image));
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
    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", new float[] { 0.3F, 1.0F });
    // The keyframes sit at fractions 0, 1/3, 2/3 and 1 of the eased progress, so the image tilts
    // 40 degrees one way, then 40 degrees the other way, and ends upright.
    PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotation", new float[] { 0.0F, 40.0F, -40.0F, 0.0F });
    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", new float[] { 0.4F, 1.0F });
    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", new float[] { 0.4F, 1.0F });
    ObjectAnimator moonAnimator = ObjectAnimator.ofPropertyValuesHolder(mImgMoon, new PropertyValuesHolder[] { alphaHolder, rotationHolder, scaleXHolder, scaleYHolder });
    moonAnimator.setDuration(700L);
    moonAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    moonAnimator.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        MoonAnim.this.mIsAnimRunning = false;
      }
      
      @Override
      public void onAnimationStart(Animator animator)
      {
        // Repeats the flag set made before start, so the flag stays true for the whole run.
        MoonAnim.this.mIsAnimRunning = true;
      }
    });
    moonAnimator.start();
  }
}
