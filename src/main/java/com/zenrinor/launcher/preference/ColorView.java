/*
 * Draws a color swatch as two concentric anti-aliased circles: an outer ring in the stroke color
 * with an inner disc in the fill color drawn over it, both sized from the measured bounds. Colors
 * come from the colorView styleable attributes or from the setters, and each setter repaints. The
 * enabled and pressed states dim both paints through their alpha.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrinor.launcher.Styleables;

public class ColorView extends View {
    /**
     * Measured size in pixels. It is captured in onMeasure and read by onDraw, and stays zero
     * until the first measure pass.
     */
    private int viewWidth;
    private int viewHeight;
    private Paint fillPaint;
    private Paint strokePaint;
    private int fillPaintColor;
    private int strokePaintColor;

    public ColorView(Context context) {
        super(context);
        // Without attributes, both colors keep the int default 0 until a setter is called.
        initPaints();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.StyleAttributes.colorView);
        // Indices 0 and 1 follow the order of the colorView styleable array. The literal defaults
        // apply when an attribute is absent.
        fillPaintColor = ta.getColor(0, 0xffffffff);
        strokePaintColor = ta.getColor(1, 0xffc6c6c6);
        ta.recycle();
        // The paints are built after the colors are read, so they start with the styled values.
        initPaints();
        setBackground(null);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(fillPaintColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setColor(strokePaintColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL);
    }

    public int getFillPaintColor() {
        return fillPaintColor;
    }

    public int getStrokePaintColor() {
        return strokePaintColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both circles share the view centre, found by integer division, so a 101 px width centres
        // at 50. They also share a base radius of half the smaller side. The ring is inset 1 dp
        // and the disc 3 dp and is drawn on top, leaving a 2 dp band of stroke color. For example,
        // 100x60 px at density 2 gives radii 30-2=28 and 30-6=24.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, Math.min(viewHeight / 2, viewWidth / 2) - (1.0f * getResources().getDisplayMetrics().density), strokePaint);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, Math.min(viewHeight / 2, viewWidth / 2) - (3.0f * getResources().getDisplayMetrics().density), fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Disabling dims both circles to alpha 60 of 255, and enabling restores full opacity.
            strokePaint.setAlpha(60);
            fillPaint.setAlpha(60);
            invalidate();
        } else {
            strokePaint.setAlpha(255);
            fillPaint.setAlpha(255);
            invalidate();
        }
    }

    public void setFillPaintColor(int fillPaintColor) {
        this.fillPaintColor = fillPaintColor;
        // Paint.setColor also replaces the paint's alpha with the color's own, so any dimming set
        // earlier is replaced until the next enabled or pressed change.
        fillPaint.setColor(this.fillPaintColor);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // Pressing uses alpha 70. Releasing sets 255 without looking at the enabled state.
            strokePaint.setAlpha(70);
            fillPaint.setAlpha(70);
            invalidate();
        } else {
            strokePaint.setAlpha(255);
            fillPaint.setAlpha(255);
            invalidate();
        }
    }

    public void setStrokePaintColor(int strokePaintColor) {
        this.strokePaintColor = strokePaintColor;
        strokePaint.setColor(this.strokePaintColor);
        invalidate();
    }
}
