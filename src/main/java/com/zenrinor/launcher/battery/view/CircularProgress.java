/*
 * Draws a ring in the largest square that fits inside the padding, centred along the longer side.
 * The setters store a colour, text size or progress value and call invalidate, so onDraw repaints
 * from the current state. Each onDraw works out the ring's bounds again from the current size and
 * padding, so no layout callback is needed.
 */
package com.zenrinor.launcher.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, clockwise from the top, covers the given percentage over a faint full ring; once a centre text
 * size is set, the percentage is written in the middle.
 */
public class CircularProgress extends View {
    /**
     * Stroke width in dp, turned into pixels in init with the display density; the track and the
     * progress arc share it.
     */
    private static final float STROKE_DP = 6f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private int mProgress;
    /**
     * Turned on by setCenterTextSize; nothing in this class sets it back to false.
     */
    private boolean mShowCenterText;

    public CircularProgress(Context context) {
        super(context);
        init();
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        // Alpha 64 out of 255 gives the faint white full ring under the progress arc.
        mTrackPaint.setColor(Color.argb(64, 255, 255, 255));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        // Round caps give the progress arc rounded ends.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.WHITE);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setColor(Color.WHITE);
    }

    /** Text size of the centre percentage, in sp. */
    public void setCenterTextSize(int sp) {
        // scaledDensity makes the size follow the user's font-scale setting as well as the screen
        // density.
        mCenterTextPaint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
        mShowCenterText = true;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        mCenterTextPaint.setColor(color);
        invalidate();
    }

    /** Percent from 0 to 100; values outside are clamped. */
    public void setCircularProgress(int percent) {
        mProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's outline, so insetting by half of it keeps the ring
        // inside the square; a 6dp stroke at density 2 is 12px, giving a 6px inset.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        // Taking the smaller of the inner width and height keeps the ring round; for a 200x100
        // view without padding, size is 100, left is 50 and top is 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mArcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(mArcBounds, mTrackPaint);
        // At 0 no arc is drawn, so only the faint track shows.
        if (mProgress > 0) {
            // -90 degrees is the top of the ring, and the sweep grows clockwise; 25 percent sweeps
            // 90 degrees, ending at the right side.
            canvas.drawArc(mArcBounds, -90f, 360f * mProgress / 100f, false, mProgressPaint);
        }
        if (mShowCenterText) {
            Paint.FontMetrics fm = mCenterTextPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs sit centred on the ring's middle.
            canvas.drawText(mProgress + "%", mArcBounds.centerX(),
                    mArcBounds.centerY() - (fm.ascent + fm.descent) / 2, mCenterTextPaint);
        }
    }
}
