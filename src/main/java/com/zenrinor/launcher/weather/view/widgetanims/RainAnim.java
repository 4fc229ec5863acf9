/*
 * Inflates the rain layout and, on each startAnim, passes its rain image and frame list to
 * resetElements on a fresh WeatherAnimUtils, then calls that helper's startAnim. The list has 15
 * entries: frame 0014 first, then 0001 through 0014 in order.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.launcher.weather.view.WeatherAnimUtils;
import com.themelauncher.pokemon.R;

public class RainAnim
  extends BaseAnimView
{
  private static final int RES_ID = R.layout.weather_layout_rain;
  // Frame drawables for the rain animation
  private static final int[] RES_IDS = { R.drawable.weather_rain_motion0014, R.drawable.weather_rain_motion0001, R.drawable.weather_rain_motion0002, R.drawable.weather_rain_motion0003, R.drawable.weather_rain_motion0004, R.drawable.weather_rain_motion0005, R.drawable.weather_rain_motion0006, R.drawable.weather_rain_motion0007, R.drawable.weather_rain_motion0008, R.drawable.weather_rain_motion0009, R.drawable.weather_rain_motion0010, R.drawable.weather_rain_motion0011, R.drawable.weather_rain_motion0012, R.drawable.weather_rain_motion0013, R.drawable.weather_rain_motion0014 };
  private View mAnimView;
  private ImageView mRainAnim;
  
  public RainAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_rain, null);
    mRainAnim = ((ImageView)mAnimView.findViewById(R.id.rain_anim));
  }
  
  @Override
  public View getView()
  {
    return mAnimView;
  }
  
  /**
   * There is no running flag here, so each call builds a new helper and calls resetElements and
   * startAnim again.
   */
  @Override
  public void startAnim()
  {
    WeatherAnimUtils animUtils = new WeatherAnimUtils(mRainAnim.getContext());
    animUtils.resetElements(mRainAnim, RES_IDS);
    animUtils.startAnim();
  }
}
