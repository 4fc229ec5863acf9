/*
 * Shrinks pages within one page of center down to 85 percent, shifting them toward the center, and
 * fades them to half opacity; pages farther away keep their last values.
 */
package com.zenrinor.launcher.pagetransform;

import android.view.View;

public class ZoomOutSlideTransformer extends BasePageTransformer {

    @Override
    protected void applyTransformation(View page, float position) {
        if (position >= -1f && position <= 1f) {
            final float height = page.getHeight();
            final float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
            final float vertMargin = height * (1 - scaleFactor) / 2;
            final float horzMargin = page.getWidth() * (1 - scaleFactor) / 2;
            page.setPivotY(0.5f * height);
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }
            // Scale the page down (between 0.85 and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // Alpha rises linearly with scale, from 0.5 at 0.85 to 1 at full size; position 0.1
            // gives scale 0.9 and alpha about 0.67.
            page.setAlpha(0.5f + (scaleFactor - 0.85f) / 0.14999998f * 0.5f);
        }
    }
}
