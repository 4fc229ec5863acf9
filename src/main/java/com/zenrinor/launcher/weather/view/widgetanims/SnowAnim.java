/*
 * Inflates the snow layout and, on every startAnim, hands its snow image and frame list to
 * resetElements on a new WeatherAnimUtils, then calls that helper's startAnim. The 15-entry list
 * begins with frame 0014, followed by 0001 through 0014 in order.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.launcher.weather.view.WeatherAnimUtils;
import com.themelauncher.pokemon.R;

public class SnowAnim
  extends BaseAnimView
{
  private static final long ANIM_DURATION = 700L;
  private static final int RES_ID = R.layout.weather_layout_snow;
  // Frame drawables for the snow animation
  private static final int[] RES_IDS = { R.drawable.weather_snow_motion0014, R.drawable.weather_snow_motion0001, R.drawable.weather_snow_motion0002, R.drawable.weather_snow_motion0003, R.drawable.weather_snow_motion0004, R.drawable.weather_snow_motion0005, R.drawable.weather_snow_motion0006, R.drawable.weather_snow_motion0007, R.drawable.weather_snow_motion0008, R.drawable.weather_snow_motion0009, R.drawable.weather_snow_motion0010, R.drawable.weather_snow_motion0011, R.drawable.weather_snow_motion0012, R.drawable.weather_snow_motion0013, R.drawable.weather_snow_motion0014 };
  private View mAnimView;
  private ImageView mSnowAnim;
  
  public SnowAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_snow, null);
    mSnowAnim = ((ImageView)mAnimView.findViewById(R.id.snow_anim));
  }
  
  @Override
  public View getView()
  {
    return mAnimView;
  }
  
  /**
   * No running flag guards this method, so each call creates another helper and repeats the reset
   * and start steps.
   */
  @Override
  public void startAnim()
  {
    WeatherAnimUtils animUtils = new WeatherAnimUtils(mSnowAnim.getContext());
    animUtils.resetElements(mSnowAnim, RES_IDS);
    animUtils.startAnim();
  }
}
