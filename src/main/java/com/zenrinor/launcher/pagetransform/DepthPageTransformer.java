/*
 * Leaves pages at or left of center untouched, and shrinks, fades and shifts pages entering from
 * the right.
 */
package com.zenrinor.launcher.pagetransform;

import android.view.View;

public class DepthPageTransformer extends BasePageTransformer {

    @Override
    protected void applyTransformation(View page, float position) {
        if (position <= 0f) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1f) {
            // Scale the page down (between 0.75 and 1)
            float scale = 0.75f + 0.25f * (1 - Math.abs(position));

            // Fade the page out.
            page.setAlpha(1f - position);
            page.setPivotY(0.5f * page.getHeight());
            // At position 0.5 the page moves left by half its width, scales to 0.875 and is half
            // transparent; positions above 1 keep their last values.
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
