/*
 * Replaces the text paint's colour with a horizontal gradient shader, built again whenever the
 * width changes, and moves that shader sideways with a translation matrix. An endless linear
 * animator, created on attach and cancelled on detach, turns its value into a pixel offset and
 * calls invalidate each frame. onDraw then puts that offset on the shader before TextView draws
 * the text, so the bright band moves without the text being laid out again.
 */
package com.zenrinor.launcher.battery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Text with a band of light running through it from left to right, over and over, such as the
 * "swipe to unlock" hint.
 */
public class FlashTextView extends TextView {
    private static final long FLASH_DURATION = 2500;

    private final Matrix mMatrix = new Matrix();
    private LinearGradient mGradient;
    private ValueAnimator mAnimator;
    private float mTranslate;

    public FlashTextView(Context context) {
        super(context);
    }

    public FlashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            int base = getCurrentTextColor();
            // The dim ends are the text's own colour at alpha 120, so the band brightens to white
            // in the middle and fades back.
            int dim = Color.argb(120, Color.red(base), Color.green(base), Color.blue(base));
            // The gradient covers the strip just left of the view, from -w to 0, with clamped
            // ends, so at offset 0 the whole text has the dim end colour. Offsets run from 0 to
            // 2w, moving the white centre from -w/2 to 1.5w, so the band crosses the text and then
            // leaves it before the loop starts again.
            mGradient = new LinearGradient(-w, 0, 0, 0, new int[]{dim, Color.WHITE, dim},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            // With a shader set, the text is painted with the gradient and not with its plain
            // colour.
            getPaint().setShader(mGradient);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach; detach cancels the previous one, so a view that
        // is re-attached does not keep two running.
        mAnimator = ValueAnimator.ofFloat(0f, 2f);
        mAnimator.setDuration(FLASH_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A value between 0 and 2 times the width gives the shift in pixels.
                mTranslate = (Float) animation.getAnimatedValue() * getWidth();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a non-zero width has been seen there is no gradient, and the text draws in its
        // plain colour.
        if (mGradient != null) {
            mMatrix.setTranslate(mTranslate, 0);
            mGradient.setLocalMatrix(mMatrix);
        }
        super.onDraw(canvas);
    }
}
