/*
 * Draws a round two-colour icon whose flip is built from flat shapes: a circle made of two
 * half-discs and a squashed half-ellipse. The ellipse's half-height is the cosine of a sweep
 * angle. Values derived from the bounds are fixed on the first draw, and resetAngle later changes
 * the angle and colours, recomputes the ellipse and redraws. Below 90 degrees the ellipse lies
 * over the upper half; from 90 on it lies over the lower half. So a sweep from 0 to 180 looks like
 * a half-disc folding over the centre line.
 */
package com.zenrinor.launcher.swidget.switchwallpaper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draw switch wallpaper background circle
 * <p/>
 * for full custom design during the rotation ,the function of this class is draw
 * <p/>
 * two semicircles independently and rotate up and down the pointer of degrees
 */
public class SwitchDrawable extends Drawable {

    /**
     * Pixel stroke width, also subtracted from the icon size so the stroked edge stays inside the
     * bounds.
     */
    private static final int STROKE_WIDTH = 2;

    private Paint mPaint;

    // sweep degree of float semicircle when draw widget
    private int mSweepDegree;

    /**
     * Each pair uses index 0 for a half-disc and index 1 for the ellipse.
     */
    private int[] mBackGroundColor;
    private int[] mFloatColor;

    private int mIconSize;

    private RectF mFloatRectF;

    /**
     * Equals |cos(angle)| times half the icon size, so it is 0 at 90 degrees and largest at 0 and
     * 180.
     */
    private float mFloatRadius;

    private float mBackGroundRadius;

    private RectF mBackGroundRectF;

    /**
     * Null until the first draw, which is how draw knows the bounds-derived fields still need
     * setting.
     */
    private Point mCenterPoint;

    /***
     * @param radius          sweep degree of the float semicircle
     * @param floatColor      float semicircle colors
     * @param backGroundColor background semicircle colors
     */
    public SwitchDrawable(int radius, int[] floatColor, int[] backGroundColor) {
        mSweepDegree = radius;
        mBackGroundColor = backGroundColor;
        mFloatColor = floatColor;
    }

    /**
     * confirm draw param
     */
    private void computerDrawParam() {

        // Example: with a 98 px icon at 45 degrees this is cos 45 × 49 ≈ 34.6 px. At 135 degrees
        // the cosine is negative, and abs gives the same 34.6, so drawIcon picks the half by
        // angle, not by sign.
        mFloatRadius = Math.abs(sweepAngle2Radius(mSweepDegree));

        if (mFloatRadius != 0) {
            // The ellipse spans the full icon width, with 1 px added above and below the radius.
            // At exactly 90 degrees the radius is 0, no rectangle is kept and no ellipse is drawn.
            mFloatRectF = new RectF(mCenterPoint.x - (mIconSize) / 2, mCenterPoint.y - mFloatRadius - 1,
                    mCenterPoint.x + (mIconSize) / 2, mCenterPoint.y + mFloatRadius + 1);
        } else {
            mFloatRectF = null;
        }

    }

    private void drawIcon(Canvas canvas) {
        // Draw order decides what shows. Below 90 the ellipse goes over the upper half-disc and is
        // painted before the lower half. From 90 on it is painted last, over the lower half, in
        // the float colour.
        if (mSweepDegree < 90) {
            // draw swing circle
            mPaint.setColor(mFloatColor[0]);
            canvas.drawArc(mBackGroundRectF, 180, 180, true, mPaint);

            if (mFloatRectF != null) {
                mPaint.setColor(mBackGroundColor[1]);
                canvas.drawArc(mFloatRectF, 180, 180, true, mPaint);
            }

            mPaint.setColor(mBackGroundColor[0]);
            canvas.drawArc(mBackGroundRectF, 0, 180, true, mPaint);

        } else {
            // draw swing circle
            mPaint.setColor(mFloatColor[0]);
            canvas.drawArc(mBackGroundRectF, 180, 180, true, mPaint);

            mPaint.setColor(mBackGroundColor[0]);
            canvas.drawArc(mBackGroundRectF, 0, 180, true, mPaint);

            if (mFloatRectF != null) {
                mPaint.setColor(mFloatColor[1]);
                canvas.drawArc(mFloatRectF, 0, 180, true, mPaint);
            }
        }
    }

    private void initDrawParam() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        mCenterPoint = new Point();
        // The centre uses only width and height, so it is relative to the bounds' origin. Example:
        // bounds 0,0,100,100 give centre 50,50, icon size 98 and a background radius of 49 after
        // integer division.
        mCenterPoint.x = (getBounds().right - getBounds().left) / 2;
        mCenterPoint.y = (getBounds().bottom - getBounds().top) / 2;
        mIconSize = Math.min(getBounds().right - getBounds().left,
                getBounds().bottom - getBounds().top) - STROKE_WIDTH;
        mBackGroundRadius = mIconSize / 2;
        mBackGroundRectF = new RectF(mCenterPoint.x - mBackGroundRadius, mCenterPoint.y
                - (mBackGroundRadius), mCenterPoint.x + mBackGroundRadius, mCenterPoint.y
                + (mBackGroundRadius));

        computerDrawParam();
    }

    private float sweepAngle2Radius(int sweepAngle) {
        return ((float) Math.cos(Math.toRadians(sweepAngle)) * mIconSize / 2f);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds-derived values are computed on the first draw and kept from then on.
        if (mCenterPoint == null) {
            initDrawParam();
        }
        drawIcon(canvas);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Needs a draw to have run first, because recomputing the ellipse reads the centre point set
     * there.
     */
    public void resetAngle(int sweepDegree, int[] floatColor, int[] backGroundColor) {
        this.mSweepDegree = sweepDegree;
        this.mBackGroundColor = backGroundColor;
        this.mFloatColor = floatColor;
        computerDrawParam();
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

}
