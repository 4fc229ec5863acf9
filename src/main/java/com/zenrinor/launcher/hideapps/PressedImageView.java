/*
 * Dims the image to alpha 50 of 255 while disabled or pressed and restores full opacity otherwise.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressedImageView extends ImageView {
    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            setAlpha(50);
        } else {
            setAlpha(255);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            // Pressing alone dims the image, so releasing a disabled view restores full alpha.
            setAlpha(50);
        } else {
            setAlpha(255);
        }
        super.setPressed(pressed);
    }

}
