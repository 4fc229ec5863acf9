/*
 * Gives theme pages a zoom-out effect in a ViewPager. Pages within one position of the centre
 * shrink to no less than 85% and fade to no less than half opacity, and pages further away are
 * left as they are.
 */
package com.zenrinor.launcher.theme;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ThemePageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		 if (position >= -1 && position <= 1) {
		      float pageHeight = view.getHeight();

		      // At position 0.1 the scale is 0.9, and the alpha is 0.5 + (0.05 / 0.15) * 0.5,
		      // about 0.67.
		      float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
		      float vertMargin = pageHeight * (1 - scaleFactor) / 2;
		      float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
		      view.setPivotY(pageHeight * 0.5f);
		      // Counteract the default slide transition
		      if (position < 0) {
		        view.setTranslationX(horzMargin - vertMargin / 2);
		      } else {
		        view.setTranslationX(-horzMargin + vertMargin / 2);
		      }

		      // Scale the page down (between MIN_SCALE and 1)
		      view.setScaleX(scaleFactor);
		      view.setScaleY(scaleFactor);

		      // Fade the page relative to its size.
		      view.setAlpha(MIN_ALPHA +
		              (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

		    }
	}
}
