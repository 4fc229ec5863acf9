/*
 * Inflates the hazy weather layout and exposes it as a widget view. startAnim plays nothing and
 * only sets the running flag; the flag is never cleared, so every later call returns at once.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class HazyAnim
  extends BaseAnimView
{
  private static final long ANIM_DURATION = 700L;
  private static final int RES_ID = R.layout.weather_layout_hazy;
  private View mAnimView;
  private ImageView mImgMoon;
  private boolean mIsAnimRunning;
  
  public HazyAnim(Context context)
  {
    mAnimView = View.inflate(context, R.layout.weather_layout_hazy, null);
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
  }
}
