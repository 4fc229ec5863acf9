/*
 * Turns pages about the vertical axis like cube faces, 90 degrees per page of offset, hinged on
 * the edge facing the centered page.
 */
package com.zenrinor.launcher.pagetransform;

import android.view.View;

public class CubeTransformer extends BasePageTransformer {

    @Override
    protected void applyTransformation(View page, float position) {
        if (position < 0f) {
            page.setPivotX(page.getWidth());
        } else {
            page.setPivotX(0f);
        }
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(position * 90f);
    }
}
