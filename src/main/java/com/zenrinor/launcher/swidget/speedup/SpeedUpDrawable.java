/*
 * Draws a circular memory-usage ring: a faint full-circle band, a coloured arc whose sweep is the
 * percentage of 360 degrees, and round dots capping both ends of the arc. setMemoryPercent sets
 * the arc's colour and sweep, and addStartAngle moves where the arc begins. Before drawing, the
 * canvas is scaled and rotated about the centre of the bounds. The ring's geometry is taken from
 * the bounds once, on the first draw, and then reused. If a replacement Drawable is set, draw
 * paints it in place of the ring, under the same transform.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SpeedUpDrawable extends BaseSpeedUpDrawable {

    private static final int COLOR_TEXT = Color.parseColor("#585858");

    private static final int COLOR_BACKGROUND = Color.parseColor("#000000");

    private static final int NORMAL_COLOR = Color.parseColor("#12b854");
    private static final int WARN_COLOR =Color.parseColor("#ffc60a");
    private static final int DANGER_COLOR=Color.parseColor("#f52c4e");
    private int mCurrentColor = NORMAL_COLOR;
    private int mCenterX;
    private int mCenterY;
    private float mArcRadius;
    private float mStrokeWidth;
    private RectF mMemoryArcPosition;
    private RectF mStartArcPosition;
    private RectF mEndArcPosition;
    /**
     * Angles are in degrees in Canvas convention (0 points right, angles grow clockwise), so -90
     * starts the arc at the top.
     */
    private float mMemoryOriginAngle = -90;
    private float mMemoryStartAngle = mMemoryOriginAngle;
    private float mSweepAngle = 0;
    private int mCurrentPercent = 0;
    private int mAvailableArea;

    private float mBackgroundFactor = 0.84f;
    /**
     * Both factors scale the shorter side of the bounds; e.g. 100 px gives radius 100*0.857*0.84/2
     * ≈ 36 px and stroke 100*0.14*0.84/2 ≈ 5.9 px.
     */
    private float mOuterCycleRingFactor = 0.857f * mBackgroundFactor;
    private float mStrokeWidthFactor = 0.14f * mBackgroundFactor;
    private float mBackgroundStrokeWidth;
    /**
     * Only set false, so a bounds change after the first draw does not move the ring.
     */
    private boolean mIsFirstDraw = true;
    private Paint mBackgroundPaint = new Paint();
    private Paint mArcPaint = new Paint();
    private Paint mTextPaint = new Paint();
    private Paint mArcRoundPaint = new Paint();
    private Drawable mDrawable;
    private Context mContext;

    public SpeedUpDrawable(Context context) {
        mContext = context.getApplicationContext();
        init();
    }

    @Override
    public void addStartAngle(float startAngle) {
        // The offset is applied to the origin angle rather than to the previous start, so calling
        // with 30 twice gives -60 both times; % keeps the sign, e.g. 450 gives (-90+450)%360 = 0.
        mMemoryStartAngle = (mMemoryOriginAngle + startAngle) % 360;

    }

    @Override
    public void draw(Canvas canvas) {

        if(getBounds()==null){
            return ;
        }

        // An unset scale is replaced with 1.0 and stored, so getScaleX reports 1.0 afterwards.
        if(Float.compare(scaleX,Float.MAX_VALUE)==0){
            scaleX=1.0f;
        }

        if(Float.compare(scaleY,Float.MAX_VALUE)==0){
            scaleY=1.0f;
        }

        int saveCount = canvas.save();
        // Scale and rotation pivot on the same integer half-width and half-height that
        // initDrawParam uses as the ring centre, so the ring stays centred.
        canvas.scale(scaleX,scaleY,getBounds().width()/2,getBounds().height()/2);
        if (Float.compare(rotation,Float.MAX_VALUE)!=0) {
            canvas.rotate(rotation, getBounds().width() / 2, getBounds().height() / 2);
        }

        if (mDrawable != null) {
            mDrawable.draw(canvas);
            // Restoring before the early return keeps this transform out of whatever the caller
            // draws next.
            canvas.restoreToCount(saveCount);
            return;
        }

        if (mIsFirstDraw) {
            initDrawParam();
            mIsFirstDraw = false;
        }

        // Cap positions are recomputed every draw because start angle and sweep may change between
        // draws, while the ring rectangle is cached.
        computerRoundArcPosition();
        drawBaseView(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getMemoryPercent() {
        return mCurrentPercent;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public float getStartAngle() {
        return mMemoryStartAngle;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.mDrawable = drawable;
    }

    @Override
    public void setMemoryPercent(int percent) {
        mCurrentPercent= percent;
        mCurrentColor=getColor(percent);
        // The 1.0f forces float division, e.g. 25 gives 90 degrees instead of 0; values outside 0
        // to 100 are not clamped, so 150 sweeps 540.
        mSweepAngle = percent * 1.0f / 100 * 360;
    }

    @Override
    public void resetParam() {
        // Resets only angles and transform; percent, colour and cached geometry keep their values.
        this.mMemoryStartAngle=-90;
        this.mMemoryOriginAngle=-90;
        this.rotation=Float.MAX_VALUE;
        this.scaleY=Float.MAX_VALUE;
        this.scaleX=Float.MAX_VALUE;
    }


    private void computerRoundArcPosition() {

        // Each cap centre lies on the ring's centreline at the arc radius, with degrees converted
        // to radians; cos and sin with y pointing down match drawArc's clockwise angles.
        float centerPointX = mArcRadius;
        float mRoundStartArcX = centerPointX
                * (float) Math.cos(mMemoryStartAngle / 180 * Math.PI) + mCenterX;
        float mRoundStartArcY = centerPointX
                * (float) Math.sin(mMemoryStartAngle / 180 * Math.PI) + mCenterY;
        float mRoundEndArcX = centerPointX
                * (float) Math.cos((mMemoryStartAngle + mSweepAngle) / 180
                * Math.PI) + mCenterX;
        float mRoundEndArcY = centerPointX
                * (float) Math.sin((mMemoryStartAngle + mSweepAngle) / 180
                * Math.PI) + mCenterY;

        // Each cap is a circle whose diameter equals the stroke width, so it rounds off the flat
        // end of the stroked arc.
        float roundPointY = mStrokeWidth / 2;
        mStartArcPosition = new RectF(mRoundStartArcX - roundPointY,
                mRoundStartArcY - roundPointY, mRoundStartArcX + roundPointY,
                mRoundStartArcY + roundPointY);
        mEndArcPosition = new RectF(mRoundEndArcX - roundPointY,
                mRoundEndArcY - roundPointY, mRoundEndArcX + roundPointY,
                mRoundEndArcY + roundPointY);
    }

    private void drawBaseView(Canvas canvas) {
        // Two passes at alpha 0x1A and 0x33 overlap, making the inner band, three times the arc
        // stroke wide, darker than the outer edge, which is four times as wide.
        mBackgroundPaint.setStrokeWidth(mBackgroundStrokeWidth + mStrokeWidth);
        mBackgroundPaint.setAlpha(0x1A);
        canvas.drawArc(mMemoryArcPosition, 0, 360, false, mBackgroundPaint);

        mBackgroundPaint.setAlpha(0x33);
        mBackgroundPaint.setStrokeWidth(mBackgroundStrokeWidth);
        canvas.drawArc(mMemoryArcPosition, 0, 360, false, mBackgroundPaint);

        // setColor also sets alpha from the colour, so setAlpha comes after it to force the arc
        // fully opaque.
        mArcPaint.setColor(mCurrentColor);

        mArcPaint.setAlpha(255);

        canvas.drawArc(mMemoryArcPosition, mMemoryStartAngle, mSweepAngle,
                false, mArcPaint);

        mArcRoundPaint.setColor(mCurrentColor);
        canvas.drawArc(mStartArcPosition, 0, 360, false, mArcRoundPaint);
        canvas.drawArc(mEndArcPosition, 0, 360, false, mArcRoundPaint);
    }

    /**
     * Below 70 gives NORMAL_COLOR, 70 to 89 WARN_COLOR, and 90 or more DANGER_COLOR; e.g. 85 gives
     * WARN_COLOR.
     */
    private int getColor(int percent){

        if(percent<70){
            return NORMAL_COLOR;
        }

        if(percent<90){
            return WARN_COLOR;
        }

        return DANGER_COLOR;
    }

    private void init() {
        mBackgroundPaint.setAntiAlias(true);

        mBackgroundPaint.setColor(COLOR_BACKGROUND);

        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setAntiAlias(true);

        mArcRoundPaint.setAntiAlias(true);

        // scaledDensity follows the user's font scale; with scaledDensity 2 the size is 8*2+0.5 =
        // 16.5 px.
        float mDensity = mContext.getResources().getDisplayMetrics().scaledDensity;

        float mTextSize = 8 * mDensity + 0.5f;

        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);

        mTextPaint.setColor(COLOR_TEXT);
    }

    private void initDrawParam() {
        // Only width and height are used, so the centre is relative to the bounds' own origin.
        mCenterX = (getBounds().right - getBounds().left) / 2;
        mCenterY = (getBounds().bottom - getBounds().top) / 2;
        mAvailableArea = Math.min(mCenterX * 2, mCenterY * 2);// 可利用的区域

        // 计算圆弧的半径,
        mArcRadius = mAvailableArea * mOuterCycleRingFactor / 2;
        mStrokeWidth = mAvailableArea * mStrokeWidthFactor / 2;

        mArcPaint.setStrokeWidth(mStrokeWidth);
        mBackgroundStrokeWidth = mStrokeWidth * 3;
        mMemoryArcPosition = new RectF(mCenterX - mArcRadius, mCenterY
                - mArcRadius, mCenterX + mArcRadius, mCenterY + mArcRadius);
    }

    /**
     * Float.MAX_VALUE marks a transform value as unset; draw skips rotation while it holds this
     * value.
     */
    private float rotation=Float.MAX_VALUE;

    private float scaleX=Float.MAX_VALUE;

    private float scaleY=Float.MAX_VALUE;

    public float getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    @Override
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
