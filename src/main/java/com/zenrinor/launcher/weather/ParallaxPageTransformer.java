package com.zenrinor.launcher.weather;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        ImageView weatherBack = (ImageView) view.findViewById(R.id.weather_background);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(1);
        } else if (position <= 1) { // [-1,1]
            // The background moves against the swipe at half speed. For example, width 1080 at
            // position 0.5 shifts it by -270px.
            weatherBack.setTranslationX(-position * (pageWidth / 2)); // Half the normal speed
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(1);
        }
    }
}
