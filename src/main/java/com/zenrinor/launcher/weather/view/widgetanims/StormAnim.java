/*
 * Inflates the thunderstorm layout and, on each startAnim, passes its storm image and frame list
 * to resetElements on a fresh WeatherAnimUtils before calling that helper's startAnim. This list
 * is longer than the other frame lists, with 20 entries: frame 0019 first, then 0001 through 0019
 * in order.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.launcher.weather.view.WeatherAnimUtils;
import com.themelauncher.pokemon.R;

public class StormAnim
  extends BaseAnimView
{
  private static final int RES_ID = R.layout.weather_layout_tstorms;
  // Frame drawables for the thunderstorm animation
  private static final int[] RES_IDS = { R.drawable.weather_tstorms_motion0019, R.drawable.weather_tstorms_motion0001, R.drawable.weather_tstorms_motion0002, R.drawable.weather_tstorms_motion0003, R.drawable.weather_tstorms_motion0004, R.drawable.weather_tstorms_motion0005, R.drawable.weather_tstorms_motion0006, R.drawable.weather_tstorms_motion0007, R.drawable.weather_tstorms_motion0008, R.drawable.weather_tstorms_motion0009, R.drawable.weather_tstorms_motion0010, R.drawable.weather_tstorms_motion0011, R.drawable.weather_tstorms_motion0012, R.drawable.weather_tstorms_motion0013, R.drawable.weather_tstorms_motion0014, R.drawable.weather_tstorms_motion0015, R.drawable.weather_tstorms_motion0016, R.drawable.weather_tstorms_motion0017, R.drawable.weather_tstorms_motion0018, R.drawable.weather_tstorms_motion0019 };
  private View mAnimView;
  private ImageView mStormAnim;
  
  public StormAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_tstorms, null);
    mStormAnim = ((ImageView)mAnimView.findViewById(R.id.storm_anim));
  }
  
  @Override
  public View getView()
  {
    return mAnimView;
  }
  
  /**
   * Without a running flag, every call builds a new helper and runs resetElements and startAnim
   * again, even if an earlier run is still playing.
   */
  @Override
  public void startAnim()
  {
    WeatherAnimUtils animUtils = new WeatherAnimUtils(mStormAnim.getContext());
    animUtils.resetElements(mStormAnim, RES_IDS);
    animUtils.startAnim();
  }
}
