/*
 * Swings each page around its bottom center by 18.75 degrees per page of offset, so position 1
 * turns it 18.75 degrees clockwise.
 */
package com.zenrinor.launcher.pagetransform;

import android.view.View;

public class RotateTransformer extends BasePageTransformer {

    @Override
    protected void applyTransformation(
            View page, float position) {
        float width = page.getWidth();
        float height = page.getHeight();
        page.setPivotX(width * 0.5f);
        page.setPivotY(height);
        page.setRotation(position * -15f * -1.25f);
    }
}
