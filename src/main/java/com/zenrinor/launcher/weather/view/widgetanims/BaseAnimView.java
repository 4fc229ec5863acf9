/*
 * Base for weather widgets: a view plus a call that plays its animation.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.view.View;

public abstract class BaseAnimView
{
  public abstract View getView();
  
  public abstract void startAnim();
}
