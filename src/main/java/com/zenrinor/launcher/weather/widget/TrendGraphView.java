/*
 * setElements copies up to seven days, and notifyDataSetChange then invalidates the view. onDraw
 * scales every high and low onto one shared vertical range, which lies between margins kept for
 * the labels. It places each day at the centre of its column and draws the high and low lines with
 * dots and rounded labels. A shared Path and Paints are reused across both lines.
 */
package com.zenrinor.launcher.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The temperature trend under the daily forecast: one equal-width column per day (seven columns,
 * matching the day slots above it), a line through the daily highs and one through the lows, each
 * point labelled with its temperature.
 */
public class TrendGraphView extends View {
    private static final int COLUMNS = 7;
    /**
     * HIGH_COLOR paints the highs' line and dots, and LOW_COLOR paints the lows'.
     */
    private static final int HIGH_COLOR = 0xffffb74d;
    private static final int LOW_COLOR = 0xff4fc3f7;

    private final List<Element> mElements = new ArrayList<Element>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for both lines. drawLine resets it before building each one.
     */
    private final Path mPath = new Path();
    private final float mPointRadius;
    private final float mTextGap;

    public TrendGraphView(Context context) {
        this(context, null);
    }

    public TrendGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // The sizes are in dp and are converted to pixels through the display density.
        mPointRadius = 3 * density;
        mTextGap = 6 * density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        mPointPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setElements(List<Element> elements) {
        mElements.clear();
        if (elements != null) {
            // Days past COLUMNS are dropped, and null just clears the list. No redraw happens
            // here, so call notifyDataSetChange afterwards.
            for (int i = 0; i < elements.size() && i < COLUMNS; i++) {
                mElements.add(elements.get(i));
            }
        }
    }

    /** Redraws after setElements. */
    public void notifyDataSetChange() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mElements.isEmpty()) {
            return;
        }
        // The highest and lowest of all values, highs and lows together, so both lines share one
        // scale even on a day whose min exceeds its max.
        float top = Float.NEGATIVE_INFINITY;
        float bottom = Float.POSITIVE_INFINITY;
        for (Element e : mElements) {
            top = Math.max(top, Math.max(e.max, e.min));
            bottom = Math.min(bottom, Math.min(e.max, e.min));
        }
        float textHeight = mTextPaint.getTextSize();
        // Room for a label, its gap and a dot's radius is kept above the top and below the bottom,
        // so the labels of extreme points stay inside the view.
        float areaTop = getPaddingTop() + textHeight + mTextGap + mPointRadius;
        float areaBottom = getHeight() - getPaddingBottom() - textHeight - mTextGap - mPointRadius;
        // The width is divided by COLUMNS, not by the number of days, so fewer days leave the
        // right-hand columns empty. A width of 700 with no padding gives centres at 50, 150, and
        // so on up to 650.
        float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        float range = top - bottom;

        float[] xs = new float[mElements.size()];
        float[] highs = new float[mElements.size()];
        float[] lows = new float[mElements.size()];
        for (int i = 0; i < mElements.size(); i++) {
            Element e = mElements.get(i);
            xs[i] = getPaddingLeft() + columnWidth * (i + 0.5f);
            highs[i] = y(e.max, top, range, areaTop, areaBottom);
            lows[i] = y(e.min, top, range, areaTop, areaBottom);
        }
        drawLine(canvas, xs, highs, HIGH_COLOR);
        drawLine(canvas, xs, lows, LOW_COLOR);
        for (int i = 0; i < mElements.size(); i++) {
            Element e = mElements.get(i);
            // The high label's baseline sits one gap above the dot. The low label adds the text
            // height so that the text hangs below its dot.
            canvas.drawText(Math.round(e.max) + "°", xs[i], highs[i] - mTextGap, mTextPaint);
            canvas.drawText(Math.round(e.min) + "°", xs[i], lows[i] + mTextGap + textHeight, mTextPaint);
        }
    }

    /**
     * Maps top to areaTop and the lowest value to areaBottom. Example: top 30, range 20, area
     * 20..120, value 20 gives 20+(10/20)*100=70. A zero range, where every value is equal, would
     * divide by zero, so the line is centred instead.
     */
    private static float y(float value, float top, float range, float areaTop, float areaBottom) {
        if (range <= 0) {
            return (areaTop + areaBottom) / 2;
        }
        return areaTop + (top - value) / range * (areaBottom - areaTop);
    }

    private void drawLine(Canvas canvas, float[] xs, float[] ys, int color) {
        mLinePaint.setColor(color);
        mPointPaint.setColor(color);
        mPath.reset();
        // The first point starts the path. With a single day, the path draws nothing and only the
        // dot shows.
        for (int i = 0; i < xs.length; i++) {
            if (i == 0) {
                mPath.moveTo(xs[i], ys[i]);
            } else {
                mPath.lineTo(xs[i], ys[i]);
            }
        }
        // The line is drawn before the dots so the dots sit on top of it. onDraw draws the labels
        // last, over both lines.
        canvas.drawPath(mPath, mLinePaint);
        for (int i = 0; i < xs.length; i++) {
            canvas.drawCircle(xs[i], ys[i], mPointRadius, mPointPaint);
        }
    }

    /** One day: its high and low temperature. */
    public static class Element {
        public final float max;
        public final float min;

        public Element(float max, float min) {
            this.max = max;
            this.min = min;
        }
    }
}
