/*
 * Root layout of the weather widget that, once inflated, takes its background from the current
 * theme's clock widget background. When the theme supplies none, the background from the layout
 * XML is kept. Measuring is left entirely to RelativeLayout.
 */
package com.zenrinor.launcher.weather.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenrinor.launcher.theme.ThemeManager;

public class WeatherRootLayout extends RelativeLayout {

    public WeatherRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Drawable background = ThemeManager.getInstance(getContext()).getClockWidgetBackground();
        if (background != null) {
            setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
