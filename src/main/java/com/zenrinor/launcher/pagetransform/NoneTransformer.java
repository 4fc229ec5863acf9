/*
 * Leaves every page exactly as the pager places it, changing no view property.
 */
package com.zenrinor.launcher.pagetransform;

import android.view.View;

public class NoneTransformer extends BasePageTransformer {

    @Override
    protected void applyTransformation(View page, float position) {
        // No transformation.
    }
}
