/*
 * Full-size overlay that consumes every touch while it is visible, so views beneath it get no
 * input until hide sets it GONE.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrinor.launcher.InsettableFrameLayout;

public class LauncherLoadingMask extends InsettableFrameLayout {

    public LauncherLoadingMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims the whole gesture, including touches that land outside any child.
        return true;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

}
