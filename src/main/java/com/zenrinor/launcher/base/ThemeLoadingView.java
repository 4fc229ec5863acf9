/*
 * Full-screen overlay hosting the spinner surface with id theme_loading; show starts the spinner
 * before appearing, and hide disappears before stopping it.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.themelauncher.pokemon.R;

public class ThemeLoadingView extends InsettableFrameLayout {
    private ThemeLoadingSurfaceView loadingSurface;

    public ThemeLoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ThemeLoadingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void show() {
        loadingSurface.start2();
        setVisibility(VISIBLE);
    }

    public void hide() {
        Log.d("ThemeLoadingView", "hide: ");
        setVisibility(GONE);
        loadingSurface.stop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before show or hide, both of which use loadingSurface.
        this.loadingSurface = (ThemeLoadingSurfaceView) findViewById(R.id.theme_loading);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so views behind the overlay get none while it is shown.
        return true;
    }
}
