package com.zenrinor.launcher.pagetransform;

import android.view.View;

/**
 * Pages turn about their centre like tablets held at an angle: up to 30 degrees one page away.
 */
public class TabletTransformer extends BasePageTransformer {

    @Override
    protected void applyTransformation(View page, float position) {
        float clamped = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(clamped * -30f);
    }
}
