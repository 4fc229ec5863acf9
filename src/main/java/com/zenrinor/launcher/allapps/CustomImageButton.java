/*
 * An ImageButton that shrinks while drawn and records its own position. Every size change copies
 * the button's left, top, right and bottom into a Rect that getAppManagerBounds exposes.
 * setPressed scales the button to 0.7 while pressed and 0.75 otherwise.
 */
package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {

    /**
     * Coordinates are relative to the parent and refresh only on size changes, so a move without a
     * resize leaves them stale.
     */
    private Rect appManagerBounds = new Rect();

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton(Context context) {
        super(context);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public Rect getAppManagerBounds() {
        return appManagerBounds;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.appManagerBounds.left = getLeft();
        this.appManagerBounds.right = getRight();
        this.appManagerBounds.top = getTop();
        this.appManagerBounds.bottom = getBottom();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Released state scales to 0.75, not 1.0, so the button is never shown at full size through
     * this method.
     */
    public void setPressed(boolean pressed) {
        float f = 0.75f;
        if (pressed) {
            f = 0.7f;
        }
        setScaleY(f);
        setScaleX(f);
        super.setPressed(pressed);
    }
}
