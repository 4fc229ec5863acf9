/*
 * Builds pop-in and bounce animators for one view by combining alpha, scale and translation
 * property holders that run together over the given duration. Each method returns an animator that
 * has not been started, so callers set interpolators, combine the animators in an AnimatorSet and
 * start them. Keyframes in a holder are spaced evenly across the duration.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimHelper
{
  /**
   * Fades in and grows from nothing, leaving alpha and scale at 1.
   */
  public static ObjectAnimator getBaseObjectAnim(View view, long duration)
  {
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("alpha", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("scaleX", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("scaleY", new float[] { 0.0F, 1.0F }) });
    animator.setDuration(duration);
    return animator;
  }
  
  /**
   * Width overshoots to 1.2 and height to 1.25, then both dip to 0.8 and settle at 1; at 600 ms
   * the keyframes fall 200 ms apart.
   */
  public static ObjectAnimator getBounceAnim(View view, long duration)
  {
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("alpha", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("scaleX", new float[] { 0.0F, 1.2F, 0.8F, 1.0F }), PropertyValuesHolder.ofFloat("scaleY", new float[] { 0.0F, 1.25F, 0.8F, 1.0F }) });
    animator.setDuration(duration);
    return animator;
  }
  
  /**
   * Begins and ends at scale 1, so it can follow a grow-in with no jump; at 400 ms the 1.05 peak
   * lands near 133 ms.
   */
  public static ObjectAnimator getBounceScaleAnim(View view, long duration)
  {
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("scaleX", new float[] { 1.0F, 1.05F, 0.95F, 1.0F }), PropertyValuesHolder.ofFloat("scaleY", new float[] { 1.0F, 1.05F, 0.95F, 1.0F }) });
    animator.setDuration(duration);
    return animator;
  }
  
  /**
   * Pop-in that also slides from 72 px left of and 72 px below its laid-out spot.
   */
  public static ObjectAnimator getTransitionBaseAnim(View view, long duration)
  {
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("alpha", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("scaleX", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("scaleY", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("translationX", new float[] { -72.0F, 0.0F }), PropertyValuesHolder.ofFloat("translationY", new float[] { 72.0F, 0.0F }) });
    animator.setDuration(duration);
    return animator;
  }
  
  /**
   * Pop-in with only a horizontal slide from fromX pixels; a positive value enters from the right.
   */
  public static ObjectAnimator getTransitionXBaseAnim(View view, long duration, float fromX)
  {
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("alpha", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("scaleX", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("scaleY", new float[] { 0.0F, 1.0F }), PropertyValuesHolder.ofFloat("translationX", new float[] { fromX, 0.0F }) });
    animator.setDuration(duration);
    return animator;
  }
}
