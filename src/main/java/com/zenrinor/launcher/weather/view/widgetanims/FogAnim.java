/*
 * Inflates the fog layout and, on startAnim, pops in its two fog images with opposite horizontal
 * slides over 700 ms in one AnimatorSet. A running flag is set at start and cleared by the set's
 * end listener. Calls made during playback return without restarting.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class FogAnim
  extends BaseAnimView
{
  private static final long ANIM_DURATION = 700L;
  private static final int RES_ID = R.layout.weather_layout_fog;
  private View mAnimView;
  private ImageView mImgFogLeft;
  private ImageView mImgFogRight;
  private boolean mIsAnimRunning;
  
  public FogAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_fog, null);
    mImgFogLeft = ((ImageView)mAnimView.findViewById(R.id.weather_fog_two));
    mImgFogRight = ((ImageView)mAnimView.findViewById(R.id.weather_fog_one));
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
    // The two fog layers slide in from opposite sides
    ObjectAnimator fogLeftAnim = AnimHelper.getTransitionXBaseAnim(mImgFogLeft, 700L, 72.0F);
    ObjectAnimator fogRightAnim = AnimHelper.getTransitionXBaseAnim(mImgFogRight, 700L, -72.0F);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(fogLeftAnim).with(fogRightAnim);
    animatorSet.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        // Cleared only when the whole set ends, after both 700 ms animators finish.
        FogAnim.this.mIsAnimRunning = false;
      }
    });
    animatorSet.start();
  }
}
