/*
 * Inflates the sleet layout and, whenever startAnim is called, gives its sleet image and frame
 * list to resetElements on a newly built WeatherAnimUtils before calling that helper's startAnim.
 * The list holds 15 entries: frame 0014 first, then 0001 through 0014.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.launcher.weather.view.WeatherAnimUtils;
import com.themelauncher.pokemon.R;

public class SleetAnim
  extends BaseAnimView
{
  private static final int RES_ID = R.layout.weather_layout_sleet;
  // Frame drawables for the sleet animation
  private static final int[] RES_IDS = { R.drawable.weather_sleetmotion0014, R.drawable.weather_sleetmotion0001, R.drawable.weather_sleetmotion0002, R.drawable.weather_sleetmotion0003, R.drawable.weather_sleetmotion0004, R.drawable.weather_sleetmotion0005, R.drawable.weather_sleetmotion0006, R.drawable.weather_sleetmotion0007, R.drawable.weather_sleetmotion0008, R.drawable.weather_sleetmotion0009, R.drawable.weather_sleetmotion0010, R.drawable.weather_sleetmotion0011, R.drawable.weather_sleetmotion0012, R.drawable.weather_sleetmotion0013, R.drawable.weather_sleetmotion0014 };
  private View mAnimView;
  private ImageView mSleetAnim;
  
  public SleetAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_sleet, null);
    mSleetAnim = ((ImageView)mAnimView.findViewById(R.id.sleet_anim));
  }
  
  @Override
  public View getView()
  {
    return mAnimView;
  }
  
  /**
   * Nothing tracks whether playback is running, so repeated calls build a new helper and reset and
   * start it each time.
   */
  @Override
  public void startAnim()
  {
    WeatherAnimUtils animUtils = new WeatherAnimUtils(mSleetAnim.getContext());
    animUtils.resetElements(mSleetAnim, RES_IDS);
    animUtils.startAnim();
  }
}
